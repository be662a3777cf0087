/*
 * Immutable model of one line item, tied to an order by order_id.
 */
package product

data class DishOrderItem(
    val id: Long,
    val order_item_id: String,
    val order_id: String,
    val item_id: String,
    val quantity: Long,
    val unit_price: Double,
    val subtotal: Double,
)
