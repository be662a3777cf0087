package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * 备份-属性模板表（字段与 AttributeTemplate 一一对应）
 */
@Serializable
data class BackupAttributeTemplate(
    val id: Long,
    val template_id: String,
    val name: String,
    val description: String,
    val attribute_type: String,
    val default_value: String?,
    val unit: String?,
    val attribute_icon: String?,
    val is_required: Long,
    val created_at: Long,
    val updated_at: Long
)
