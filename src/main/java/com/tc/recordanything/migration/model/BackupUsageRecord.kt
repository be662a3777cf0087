package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * 备份-使用记录表（字段与 UsageRecord 一一对应）
 */
@Serializable
data class BackupUsageRecord(
    val id: Long,
    val record_id: String,
    val item_id: String,
    val used_quantity: Double?,
    val quantity_unit: String?,
    val usage_type: String,
    val usage_details: String?,
    val usage_date: Long,
    val related_attribute_id: String?,
    val order_id: String? = null,
    val created_at: Long,
    val updated_at: Long,
    val archived: Long,
    val archived_at: Long?
)
