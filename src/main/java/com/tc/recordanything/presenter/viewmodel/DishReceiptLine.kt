/*
 * Pairs one DishOrderItem with its possibly null Item, plus name, quantity, unit price and
 * subtotal.
 */
package com.tc.recordanything.presenter.viewmodel

import product.DishOrderItem
import product.Item

data class DishReceiptLine(
    val orderItem: DishOrderItem,
    val item: Item?,
    val name: String,
    val quantity: Int,
    val unitPrice: Double,
    val subtotal: Double
)
