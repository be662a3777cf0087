/*
 * Wraps a SQLDelight driver with typed reads and writes on the DishOrder table. The two reads
 * build Query objects whose SQL runs only when the query is executed, and they map each row's five
 * columns either through a caller lambda or into DishOrder. The four writes run at once, then call
 * notifyQueries with the "DishOrder" table name. Queries listening under that name, including
 * GetOrderByIdQuery, are told to re-run after every write.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class DishOrderQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Rows come newest first by created_at. The !! on each column means a NULL in any of the five
   * columns throws while the row is mapped, and the column indexes 0 to 4 must follow the SELECT
   * list order.
   */
  public fun <T : Any> getAllOrders(mapper: (
    id: Long,
    order_id: String,
    total_amount: Double,
    total_quantity: Long,
    created_at: Long,
  ) -> T): Query<T> = Query(1_019_758_023, arrayOf("DishOrder"), driver, "DishOrder.sq",
      "getAllOrders",
      """
  |SELECT DishOrder.id, DishOrder.order_id, DishOrder.total_amount, DishOrder.total_quantity, DishOrder.created_at FROM DishOrder
  |ORDER BY created_at DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getDouble(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getAllOrders(): Query<DishOrder> = getAllOrders { id, order_id, total_amount,
      total_quantity, created_at ->
    DishOrder(
      id,
      order_id,
      total_amount,
      total_quantity,
      created_at
    )
  }

  /**
   * Delegates to GetOrderByIdQuery so the order_id is kept on the query object and bound again
   * each time it executes; an unknown id simply yields no rows.
   */
  public fun <T : Any> getOrderById(order_id: String, mapper: (
    id: Long,
    order_id: String,
    total_amount: Double,
    total_quantity: Long,
    created_at: Long,
  ) -> T): Query<T> = GetOrderByIdQuery(order_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getDouble(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getOrderById(order_id: String): Query<DishOrder> = getOrderById(order_id) { id,
      order_id_, total_amount, total_quantity, created_at ->
    DishOrder(
      id,
      order_id_,
      total_amount,
      total_quantity,
      created_at
    )
  }

  public fun insertOrder(
    order_id: String,
    total_amount: Double,
    total_quantity: Long,
    created_at: Long,
  ): QueryResult<Long> {
    // id is not bound, so the database assigns it. With OR REPLACE, an insert that hits a unique
    // or primary key conflict deletes the old row and inserts this one instead of failing.
    val result = driver.execute(-67_098_466,
        """
    |INSERT OR REPLACE INTO DishOrder(
    |    order_id,
    |    total_amount,
    |    total_quantity,
    |    created_at
    |) VALUES (?, ?, ?, ?)
    """.trimMargin(), 4) {
          // Bind indexes are 0-based and must match the order of the ? placeholders above.
          bindString(0, order_id)
          bindDouble(1, total_amount)
          bindLong(2, total_quantity)
          bindLong(3, created_at)
        }
    notifyQueries(-67_098_466) { emit ->
      emit("DishOrder")
    }
    return result
  }

  public fun updateOrderTotals(
    total_amount: Double,
    total_quantity: Long,
    order_id: String,
  ): QueryResult<Long> {
    // Parameters follow the placeholder order: the two SET values first, then the WHERE key. If no
    // row has this order_id, nothing changes, but listeners are still notified.
    val result = driver.execute(1_516_852_189,
        """
    |UPDATE DishOrder
    |SET total_amount = ?,
    |    total_quantity = ?
    |WHERE order_id = ?
    """.trimMargin(), 3) {
          bindDouble(0, total_amount)
          bindLong(1, total_quantity)
          bindString(2, order_id)
        }
    notifyQueries(1_516_852_189) { emit ->
      emit("DishOrder")
    }
    return result
  }

  public fun deleteOrder(order_id: String): QueryResult<Long> {
    // The returned result carries the count of rows the driver reports as affected, so a missing
    // order_id gives zero rather than an error.
    val result = driver.execute(-1_085_772_564,
        """
    |DELETE FROM DishOrder
    |WHERE order_id = ?
    """.trimMargin(), 1) {
          bindString(0, order_id)
        }
    notifyQueries(-1_085_772_564) { emit ->
      emit("DishOrder")
    }
    return result
  }

  public fun clearOrders(): QueryResult<Long> {
    // Takes no parameters, so the count is 0 and no binder is passed; every row is removed.
    val result = driver.execute(-1_651_384_293, """DELETE FROM DishOrder""", 0)
    notifyQueries(-1_651_384_293) { emit ->
      emit("DishOrder")
    }
    return result
  }

  /**
   * Listeners attach by table name rather than by order_id, so a write to any DishOrder row
   * re-triggers this query.
   */
  public inner class GetOrderByIdQuery<out T : Any>(
    public val order_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("DishOrder", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("DishOrder", listener = listener)
    }

    /**
     * Runs the lookup on each execution, binding the stored order_id into the single placeholder.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_175_910_945,
        """
    |SELECT DishOrder.id, DishOrder.order_id, DishOrder.total_amount, DishOrder.total_quantity, DishOrder.created_at FROM DishOrder
    |WHERE order_id = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, order_id)
    }

    override fun toString(): String = "DishOrder.sq:getOrderById"
  }
}
