/*
 * One cart line pairing a DishCartItem with its possibly null Item, plus the quantity, unit price
 * and subtotal as given.
 */
package com.tc.recordanything.presenter.viewmodel

import product.DishCartItem
import product.Item

data class DishCartLine(
    val cartItem: DishCartItem,
    val item: Item?,
    val quantity: Long,
    val unitPrice: Double,
    val subtotal: Double
)
