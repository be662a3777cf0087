package com.tc.recordanything.datamodel.usecase

import product.Item

/**
 * Totals cover the whole history while timeRange fields cover only the selected range. The count,
 * quantity and spending fields are var so they can be summed in place as child items are merged
 * under one aggregateKey.
 */
data class AggregatedItem(
    val aggregateKey: String, // 聚合的 key
    val itemName: String, // 物品名
    var totalStockQuantity: Double, // 总数，库存
    var totalRemainingQuantity: Double, // 总的剩余数量
    var timeRangePurchaseCount: Int, // 时间范围内的购买次数
    var timeRangePurchaseQuantity: Double, // 时间范围内的购买数量
    var timeRangePurchaseSpending: Double, // 时间范围内的花费
    var totalPurchaseCount: Int, // 购买的总次数
    var totalPurchaseSpending: Double, // 购买的总开销
    var totalUsageCount: Int = 0, // 整个使用历史的总记录次数
    var timeRangeUsageCount: Int = 0, // 时间范围内的使用记录次数
    var timeRangeUsageQuantity: Double = 0.0, // 时间范围内的使用数量
    val childItems: List<Item>, // 这个 Item 包括哪些子 Item
    val productImage: String? = null, // 物品的图片
    val usageUnit: String, // 使用单位
    val quantityUnit: String, // 数量单位
)
