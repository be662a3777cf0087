/*
 * Wraps a server update reply: status code, optional message and optional AppUpdateInfo.
 */
package com.tc.recordanything.services

import kotlinx.serialization.Serializable

/**
 * Message and data default to null, so replies without them still deserialize.
 */
@Serializable
data class AppUpdateResponse(
    val code: Int,
    val message: String? = null,
    val data: AppUpdateInfo? = null
)
