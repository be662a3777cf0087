/*
 * Holds the SQL for the DishCartItem cart table: listing and lookup reads, two totals, and insert,
 * update, delete and clear statements. Fixed-text reads build the library Query directly. The two
 * parameterised lookups use inner Query subclasses that bind their argument on each execution.
 * Every write runs through driver.execute and then notifies DishCartItem listeners, so open
 * queries re-run after any cart change.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class DishCartItemQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Newest entries come first by added_at. Cursor indexes 0 to 4 follow the SELECT order, and
   * every column is read with !!, so a NULL in any of them throws.
   */
  public fun <T : Any> getAllCartItems(mapper: (
    id: Long,
    cart_item_id: String,
    item_id: String,
    quantity: Long,
    added_at: Long,
  ) -> T): Query<T> = Query(264611855, arrayOf("DishCartItem"), driver, "DishCartItem.sq",
      "getAllCartItems",
      "SELECT DishCartItem.id, DishCartItem.cart_item_id, DishCartItem.item_id, DishCartItem.quantity, DishCartItem.added_at FROM DishCartItem\nORDER BY added_at DESC") {
      cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getAllCartItems(): Query<DishCartItem> = getAllCartItems { id, cart_item_id, item_id,
      quantity, added_at ->
    DishCartItem(
      id,
      cart_item_id,
      item_id,
      quantity,
      added_at
    )
  }

  public fun <T : Any> getCartItemById(cart_item_id: String, mapper: (
    id: Long,
    cart_item_id: String,
    item_id: String,
    quantity: Long,
    added_at: Long,
  ) -> T): Query<T> = GetCartItemByIdQuery(cart_item_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * The lambda parameter is named cart_item_id_ so it does not shadow the function argument.
   */
  public fun getCartItemById(cart_item_id: String): Query<DishCartItem> = getCartItemById(cart_item_id) { id, cart_item_id_, item_id, quantity, added_at ->
    DishCartItem(
      id,
      cart_item_id_,
      item_id,
      quantity,
      added_at
    )
  }

  public fun <T : Any> getCartItemByItemId(item_id: String, mapper: (
    id: Long,
    cart_item_id: String,
    item_id: String,
    quantity: Long,
    added_at: Long,
  ) -> T): Query<T> = GetCartItemByItemIdQuery(item_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getCartItemByItemId(item_id: String): Query<DishCartItem> = getCartItemByItemId(item_id) { id, cart_item_id, item_id_, quantity, added_at ->
    DishCartItem(
      id,
      cart_item_id,
      item_id_,
      quantity,
      added_at
    )
  }

  /**
   * COALESCE turns the NULL that SUM gives over an empty table into 0, so the !! read never fails.
   * For rows with quantities 2 and 3 the result is 5.
   */
  public fun getCartSummary(): Query<Long> = Query(-2115801546, arrayOf("DishCartItem"), driver,
      "DishCartItem.sq", "getCartSummary", """
  |SELECT
  |    COALESCE(SUM(quantity), 0) AS total_quantity
  |FROM DishCartItem
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts rows rather than units, so the same two rows give 2 here against 5 from getCartSummary.
   */
  public fun getDishCartCount(): Query<Long> = Query(-1792093403, arrayOf("DishCartItem"), driver,
      "DishCartItem.sq", "getDishCartCount",
      "SELECT COUNT(*) AS cart_count\nFROM DishCartItem") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * id is left out of the column list, so its value comes from the table definition. Under OR
   * REPLACE, a row that breaks a uniqueness constraint is removed and replaced by the new one.
   */
  public fun insertCartItem(
    cart_item_id: String,
    item_id: String,
    quantity: Long,
    added_at: Long,
  ): QueryResult<Long> {
    val result = driver.execute(-972857550, """
        |INSERT OR REPLACE INTO DishCartItem(
        |    cart_item_id,
        |    item_id,
        |    quantity,
        |    added_at
        |) VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(0, cart_item_id)
          bindString(1, item_id)
          bindLong(2, quantity)
          bindLong(3, added_at)
        }
    notifyQueries(-972857550) { emit ->
      emit("DishCartItem")
    }
    return result
  }

  /**
   * A cart_item_id that matches no row changes nothing, yet listeners are still notified.
   */
  public fun updateCartItemQuantity(quantity: Long, cart_item_id: String): QueryResult<Long> {
    val result = driver.execute(-1839846419, """
        |UPDATE DishCartItem
        |SET quantity = ?
        |WHERE cart_item_id = ?
        """.trimMargin(), 2) {
          bindLong(0, quantity)
          bindString(1, cart_item_id)
        }
    notifyQueries(-1839846419) { emit ->
      emit("DishCartItem")
    }
    return result
  }

  /**
   * Removes only rows whose cart_item_id matches, and the notify call runs whether or not a row
   * was deleted.
   */
  public fun deleteCartItem(cart_item_id: String): QueryResult<Long> {
    val result = driver.execute(-53997532, """
        |DELETE FROM DishCartItem
        |WHERE cart_item_id = ?
        """.trimMargin(), 1) {
          bindString(0, cart_item_id)
        }
    notifyQueries(-53997532) { emit ->
      emit("DishCartItem")
    }
    return result
  }

  public fun clearCart(): QueryResult<Long> {
    // The statement takes no parameters, so the count is 0 and no binder lambda is passed.
    val result = driver.execute(-2035694521, """DELETE FROM DishCartItem""", 0)
    notifyQueries(-2035694521) { emit ->
      emit("DishCartItem")
    }
    return result
  }

  /**
   * Declared as an inner class so execute and the listener calls reach the enclosing driver.
   * cart_item_id is fixed at construction and bound again on each execute.
   */
  public inner class GetCartItemByIdQuery<out T : Any>(
    public val cart_item_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registering on the DishCartItem table lets the insert, update, delete and clear
     * notifications reach this query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("DishCartItem", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("DishCartItem", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1763939573, """
    |SELECT DishCartItem.id, DishCartItem.cart_item_id, DishCartItem.item_id, DishCartItem.quantity, DishCartItem.added_at FROM DishCartItem
    |WHERE cart_item_id = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, cart_item_id)
    }

    /**
     * Serves as the query's label, in file:name form.
     */
    override fun toString(): String = "DishCartItem.sq:getCartItemById"
  }

  /**
   * Same shape as GetCartItemByIdQuery, but it filters on item_id instead.
   */
  public inner class GetCartItemByItemIdQuery<out T : Any>(
    public val item_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("DishCartItem", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("DishCartItem", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1405556328, """
    |SELECT DishCartItem.id, DishCartItem.cart_item_id, DishCartItem.item_id, DishCartItem.quantity, DishCartItem.added_at FROM DishCartItem
    |WHERE item_id = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, item_id)
    }

    override fun toString(): String = "DishCartItem.sq:getCartItemByItemId"
  }
}
