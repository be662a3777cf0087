package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * 备份-物品类型表
 */
@Serializable
data class BackupItemType(
    val id: Long,
    val type_id: Long,
    val name: String,
    val description: String?,
    val icon: String?,
    val created_at: Long,
    val updated_at: Long,
    val archived: Long,
    val archived_at: Long?
)
