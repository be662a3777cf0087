/*
 * Records one user's count for one event type on one date; JSON keys equal the snake_case property
 * names, and the device fields may be absent.
 */
package com.tc.recordanything.services.model

import kotlinx.serialization.Serializable

@Serializable
data class UserDailyEvent(
    val user_id: String,
    val event_date: String,
    val event_type: String,
    val event_count: Int,
    // 设备指纹
    val platform_os: String? = null,
    val os_version: String? = null,
    val device_model: String? = null,
    val app_version: String? = null
)
