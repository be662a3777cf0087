/*
 * Screen state for the dish cart: loading and ordering flags, the lines, totals and an optional
 * error.
 */
package com.tc.recordanything.presenter.viewmodel

data class DishCartUiState(
    val isLoading: Boolean = false,
    val isPlacingOrder: Boolean = false,
    val lines: List<DishCartLine> = emptyList(),
    val totalQuantity: Long = 0L,
    val totalAmount: Double = 0.0,
    val errorMessage: String? = null
) {
    /**
     * Ordering is allowed only with at least one line and no order already in progress.
     */
    val canPlaceOrder: Boolean
        get() = lines.isNotEmpty() && !isPlacingOrder
}
