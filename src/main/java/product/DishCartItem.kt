/*
 * Immutable row value for one cart entry, mapped by DishCartItemQueries.
 */
package product

public data class DishCartItem(
  public val id: Long,
  public val cart_item_id: String,
  public val item_id: String,
  public val quantity: Long,
  public val added_at: Long,
)
