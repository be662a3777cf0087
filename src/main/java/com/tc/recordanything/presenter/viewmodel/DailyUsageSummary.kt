/*
 * Per-item usage total: the item name, a summed quantity as a Double, and an optional unit.
 */
package com.tc.recordanything.presenter.viewmodel

data class DailyUsageSummary(
    val itemName: String,
    val totalQuantity: Double,
    val unit: String?
)
