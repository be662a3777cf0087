package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * 导出数据摘要
 */
@Serializable
data class DataSummary(
    val totalItems: Int,
    val totalCategories: Int,
    val totalUsageRecords: Int,
    val totalAttributes: Int,
    val totalImages: Int
)
