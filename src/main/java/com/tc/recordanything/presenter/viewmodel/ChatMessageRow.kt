/*
 * One chat message in a session, holding its role, mode, text, optional JSON payload, error flag
 * and creation time.
 */
package com.tc.recordanything.presenter.viewmodel

data class ChatMessageRow(
    val message_id: String,
    val session_id: String,
    val role: String,
    val mode: String,
    val content: String,
    val json_payload: String?,
    val is_error: Long,
    val created_at: Long
)
