package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * 表信息
 * 记录导出表的基本信息
 */
@Serializable
data class TableInfo(
    val tableName: String,
    val recordCount: Int,
    val exportTime: Long
)
