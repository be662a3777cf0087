/*
 * Holds one order line that links an order to an item, with its quantity, unit price and subtotal.
 */
package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * Property names serve as the serialized keys, so renaming a field changes the backup format.
 */
@Serializable
data class BackupDishOrderItem(
    val order_item_id: String,
    val order_id: String,
    val item_id: String,
    val quantity: Long,
    val unit_price: Double,
    val subtotal: Double
)
