/*
 * Immutable model of one order with its totals and creation timestamp.
 */
package product

data class DishOrder(
    val id: Long,
    val order_id: String,
    val total_amount: Double,
    val total_quantity: Long,
    val created_at: Long,
)
