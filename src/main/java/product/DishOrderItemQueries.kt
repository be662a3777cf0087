/*
 * Reads and writes DishOrderItem rows in SQLite through an SqlDriver. Each write runs its
 * statement and then notifies listeners on the DishOrderItem table, so any live Query built here
 * re-runs. Each read has two overloads: a generic one that takes a mapper over the seven selected
 * columns, and one that maps rows into DishOrderItem. Queries that take a parameter use inner
 * classes that bind it only when they execute.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class DishOrderItemQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The id column is not bound and is left to the database. With INSERT OR REPLACE, a row that
   * breaks a uniqueness constraint replaces the existing row instead of failing.
   */
  public fun insertOrderItem(
    order_item_id: String,
    order_id: String,
    item_id: String,
    quantity: Long,
    unit_price: Double,
    subtotal: Double,
  ): QueryResult<Long> = driver.execute(-2079134914, """
      |INSERT OR REPLACE INTO DishOrderItem(
      |    order_item_id,
      |    order_id,
      |    item_id,
      |    quantity,
      |    unit_price,
      |    subtotal
      |) VALUES (?, ?, ?, ?, ?, ?)
      """.trimMargin(), 6) {
        // Bind positions start at zero and follow the order of the placeholders. Swapping two
        // binds would put values in the wrong columns.
        bindString(0, order_item_id)
        bindString(1, order_id)
        bindString(2, item_id)
        bindLong(3, quantity)
        bindDouble(4, unit_price)
        bindDouble(5, subtotal)
      }.also {
        // Runs only after the statement returns. Without it, open queries would not re-run and
        // would keep showing old rows.
        notifyQueries(-2079134914) { emit ->
          emit("DishOrderItem")
        }
      }

  /**
   * Lists every row. There is no ORDER BY, so the row order is whatever SQLite returns.
   */
  public fun <T : Any> getAllOrderItems(mapper: (
    id: Long,
    order_item_id: String,
    order_id: String,
    item_id: String,
    quantity: Long,
    unit_price: Double,
    subtotal: Double,
  ) -> T): Query<T> = Query(-1802408409, arrayOf("DishOrderItem"), driver, "DishOrderItem.sq",
      "getAllOrderItems", "SELECT DishOrderItem.id, DishOrderItem.order_item_id, DishOrderItem.order_id, DishOrderItem.item_id, DishOrderItem.quantity, DishOrderItem.unit_price, DishOrderItem.subtotal FROM DishOrderItem") {
      // Columns are read by position in SELECT order, from 0 (id) to 6 (subtotal). Each !! throws
      // NullPointerException if that column holds NULL.
      cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!
    )
  }

  public fun getAllOrderItems(): Query<DishOrderItem> = getAllOrderItems { id, order_item_id,
      order_id, item_id, quantity, unit_price, subtotal ->
    DishOrderItem(
      id,
      order_item_id,
      order_id,
      item_id,
      quantity,
      unit_price,
      subtotal
    )
  }

  /**
   * The argument is stored in the query object and bound each time the query executes, so the same
   * Query can re-run after changes.
   */
  public fun <T : Any> getOrderItemById(order_item_id: String, mapper: (
    id: Long,
    order_item_id: String,
    order_id: String,
    item_id: String,
    quantity: Long,
    unit_price: Double,
    subtotal: Double,
  ) -> T): Query<T> = GetOrderItemByIdQuery(order_item_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!
    )
  }

  /**
   * order_item_id_ is the value read back from the column, named so it does not shadow the
   * argument.
   */
  public fun getOrderItemById(order_item_id: String): Query<DishOrderItem> = getOrderItemById(order_item_id) { id, order_item_id_, order_id, item_id, quantity, unit_price, subtotal ->
    DishOrderItem(
      id,
      order_item_id_,
      order_id,
      item_id,
      quantity,
      unit_price,
      subtotal
    )
  }

  public fun <T : Any> getOrderItemsByOrderId(order_id: String, mapper: (
    id: Long,
    order_item_id: String,
    order_id: String,
    item_id: String,
    quantity: Long,
    unit_price: Double,
    subtotal: Double,
  ) -> T): Query<T> = GetOrderItemsByOrderIdQuery(order_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!
    )
  }

  public fun getOrderItemsByOrderId(order_id: String): Query<DishOrderItem> =
      getOrderItemsByOrderId(order_id) { id, order_item_id, order_id_, item_id, quantity,
      unit_price, subtotal ->
    DishOrderItem(
      id,
      order_item_id,
      order_id_,
      item_id,
      quantity,
      unit_price,
      subtotal
    )
  }

  /**
   * Listeners are notified even when no row matched.
   */
  public fun deleteOrderItem(order_item_id: String): QueryResult<Long> =
      driver.execute(635721868, """
      |DELETE FROM DishOrderItem
      |WHERE order_item_id = ?
      """.trimMargin(), 1) {
        bindString(0, order_item_id)
      }.also {
        notifyQueries(635721868) { emit ->
          emit("DishOrderItem")
        }
      }

  /**
   * Deletes every item of one order in a single statement.
   */
  public fun deleteOrderItemsByOrderId(order_id: String): QueryResult<Long> =
      driver.execute(1321093899, """
      |DELETE FROM DishOrderItem
      |WHERE order_id = ?
      """.trimMargin(), 1) {
        bindString(0, order_id)
      }.also {
        notifyQueries(1321093899) { emit ->
          emit("DishOrderItem")
        }
      }

  /**
   * Only quantity, unit_price and subtotal change. The subtotal is stored as given, so a caller
   * passing 3 and 2.5 must also pass 7.5 themselves.
   */
  public fun updateOrderItem(
    quantity: Long,
    unit_price: Double,
    subtotal: Double,
    order_item_id: String,
  ): QueryResult<Long> = driver.execute(1059014446, """
      |UPDATE DishOrderItem
      |SET quantity = ?,
      |    unit_price = ?,
      |    subtotal = ?
      |WHERE order_item_id = ?
      """.trimMargin(), 4) {
        bindLong(0, quantity)
        bindDouble(1, unit_price)
        bindDouble(2, subtotal)
        // Binds last because its placeholder is in the WHERE clause, after the three SET values.
        bindString(3, order_item_id)
      }.also {
        notifyQueries(1059014446) { emit ->
          emit("DishOrderItem")
        }
      }

  /**
   * Listens to the whole DishOrderItem table, so any write through this class re-runs it, not only
   * a change to the matching row.
   */
  public inner class GetOrderItemByIdQuery<out T : Any>(
    public val order_item_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("DishOrderItem", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("DishOrderItem", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(897803143, """
    |SELECT DishOrderItem.id, DishOrderItem.order_item_id, DishOrderItem.order_id, DishOrderItem.item_id, DishOrderItem.quantity, DishOrderItem.unit_price, DishOrderItem.subtotal FROM DishOrderItem
    |WHERE order_item_id = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, order_item_id)
    }

    override fun toString(): String = "DishOrderItem.sq:getOrderItemById"
  }

  /**
   * Sorts by id, so one order's items come back in a fixed order, which getAllOrderItems does not
   * give.
   */
  public inner class GetOrderItemsByOrderIdQuery<out T : Any>(
    public val order_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("DishOrderItem", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("DishOrderItem", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2004876972, """
    |SELECT DishOrderItem.id, DishOrderItem.order_item_id, DishOrderItem.order_id, DishOrderItem.item_id, DishOrderItem.quantity, DishOrderItem.unit_price, DishOrderItem.subtotal FROM DishOrderItem
    |WHERE order_id = ?
    |ORDER BY id
    """.trimMargin(), mapper, 1) {
      bindString(0, order_id)
    }

    override fun toString(): String = "DishOrderItem.sq:getOrderItemsByOrderId"
  }
}
