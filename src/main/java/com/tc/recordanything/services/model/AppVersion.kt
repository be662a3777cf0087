/*
 * Serializable version record per platform; a missing force_update field decodes as false, though
 * JSON null stays null.
 */
package com.tc.recordanything.services.model

import kotlinx.serialization.Serializable

@Serializable
data class AppVersion(
    val id: Long,
    val platform: String,
    val version_code: Long,
    val version_name: String,
    val content: String?,
    val store_url: String?,
    val force_update: Boolean? = false
)
