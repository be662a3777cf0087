package com.tc.recordanything.util

/**
 * 单位聚合条目
 *
 * 按显示单位聚合的库存与剩余量，以及对应的基准单位信息。
 */
data class UnitGroupEntry(
    val displayUnit: String,
    val totalStock: Double,
    val totalRemaining: Double,
    val totalStockInBase: Double,
    val totalRemainingInBase: Double,
    val baseUnitName: String,
    val isConvertible: Boolean
)
