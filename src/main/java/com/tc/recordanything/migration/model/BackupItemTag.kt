package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * 备份-物品标签关联表
 */
@Serializable
data class BackupItemTag(
    val id: Long,
    val item_id: String,
    val tag_id: String,
    val created_at: Long,
    val updated_at: Long,
    val archived: Long,
    val archived_at: Long?
)
