/*
 * Receipt screen state whose defaults start in loading, with blank order fields, zero totals, no
 * lines and no error.
 */
package com.tc.recordanything.presenter.viewmodel

data class DishOrderReceiptUiState(
    val orderId: String = "",
    val createdAt: String = "",
    val totalQuantity: Long = 0L,
    val totalAmount: Double = 0.0,
    val items: List<DishReceiptLine> = emptyList(),
    val isLoading: Boolean = true,
    val errorMessage: String? = null
)
