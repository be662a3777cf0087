/*
 * A chat session with an optional title, its last mode, and its creation and update times.
 */
package com.tc.recordanything.presenter.viewmodel

data class ChatSession(
    val session_id: String,
    val title: String?,
    val last_mode: String,
    val created_at: Long,
    val updated_at: Long
)
