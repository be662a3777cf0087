/*
 * Immutable snapshot of home overview figures: item counts plus spending and waste amounts, with
 * separate cumulative and total fields, and the overview mode defaulting to MONTHLY.
 */
package com.tc.recordanything.presenter.viewmodel

/**
 * A fresh instance has every count and amount at zero and isLoading true.
 */
data class HomeUiState(
    val overviewMode: HomeOverviewMode = HomeOverviewMode.MONTHLY,
    val newItemsCount: Int = 0,
    val restockAlertCount: Int = 0,
    val openedCount: Int = 0,
    val totalSpending: Double = 0.0,
    val wasteValue: Double = 0.0,
    val expiringThisMonthCount: Int = 0,
    val totalItemsCount: Int = 0,
    val totalRestockAlertCount: Int = 0,
    val discardedCount: Int = 0,
    val cumulativeTotalSpending: Double = 0.0,
    val cumulativeWasteValue: Double = 0.0,
    val totalPurchaseCount: Int = 0,
    val averagePurchaseCost: Double = 0.0,
    val isLoading: Boolean = true
)
