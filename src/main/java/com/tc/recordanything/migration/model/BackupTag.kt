package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * 标签备份实体
 */
@Serializable
data class BackupTag(
    val id: Long,
    val tag_id: String,
    val name: String,
    val color: String?,
    val created_at: Long,
    val updated_at: Long
)
