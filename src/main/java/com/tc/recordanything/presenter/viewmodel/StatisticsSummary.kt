/*
 * Defaults to zero totals and counts; both stock display strings stay null until provided.
 */
package com.tc.recordanything.presenter.viewmodel

data class StatisticsSummary(
    val totalSpending: Double = 0.0,
    val wasteValue: Double = 0.0,
    val purchaseCount: Int = 0,
    val totalStockDisplay: String? = null,
    val totalRemainingDisplay: String? = null
)
