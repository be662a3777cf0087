/*
 * Carries a named item's remaining and total stock, its display unit and itemCount.
 */
package com.tc.recordanything.presenter.viewmodel

data class RestockAlertItem(
    val itemName: String,
    val totalRemaining: Double,
    val totalStock: Double,
    val displayUnit: String,
    val itemCount: Int
)
