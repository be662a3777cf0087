/*
 * Wraps SQL reads and writes on the UsageRecord table, plus two joins with Item, behind typed
 * Kotlin functions that run on a SqlDriver. Each read has a generic form, whose mapper lambda
 * receives the columns by position, and an overload that builds a fixed row type from that form.
 * Reads with parameters use inner Query subclasses that keep the bound values and bind them again
 * on each execution. Each write runs one statement and then calls notifyQueries with
 * "UsageRecord", so any live Query listening on that table runs again and sees the change.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * TransacterImpl supplies notifyQueries and transaction support. Inside a transaction, the
 * notifications that the write methods emit are held back until the outermost transaction commits.
 */
public class Usage_recordQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns every row, archived ones included, newest usage_date first. The cursor indexes 0..13
   * follow the SELECT column order. Columns read with !! are the ones the mapper types as
   * non-null, so a NULL stored in any of them throws NullPointerException while the rows are
   * mapped. The Query listens on "UsageRecord" only.
   */
  public fun <T : Any> getAllUsageRecords(mapper: (
    id: Long,
    record_id: String,
    item_id: String,
    used_quantity: Double?,
    quantity_unit: String?,
    usage_type: String,
    usage_details: String?,
    usage_date: Long,
    related_attribute_id: String?,
    order_id: String?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
  ) -> T): Query<T> = Query(728_935_540, arrayOf("UsageRecord"), driver, "usage_record.sq",
      "getAllUsageRecords", """
  |SELECT UsageRecord.id, UsageRecord.record_id, UsageRecord.item_id, UsageRecord.used_quantity, UsageRecord.quantity_unit, UsageRecord.usage_type, UsageRecord.usage_details, UsageRecord.usage_date, UsageRecord.related_attribute_id, UsageRecord.order_id, UsageRecord.created_at, UsageRecord.updated_at, UsageRecord.archived, UsageRecord.archived_at FROM UsageRecord ORDER BY usage_date DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3),
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)
    )
  }

  /**
   * Builds UsageRecord values through the generic overload, passing the fourteen columns straight
   * into the constructor in the same order.
   */
  public fun getAllUsageRecords(): Query<UsageRecord> = getAllUsageRecords { id, record_id,
      item_id, used_quantity, quantity_unit, usage_type, usage_details, usage_date,
      related_attribute_id, order_id, created_at, updated_at, archived, archived_at ->
    UsageRecord(
      id,
      record_id,
      item_id,
      used_quantity,
      quantity_unit,
      usage_type,
      usage_details,
      usage_date,
      related_attribute_id,
      order_id,
      created_at,
      updated_at,
      archived,
      archived_at
    )
  }

  /**
   * Differs from getAllUsageRecords only in its WHERE clause: it keeps rows for itemId whose
   * archived is 0, of any usage_type. Building the Query does not run SQL; the inner class binds
   * itemId when execute is called.
   */
  public fun <T : Any> getUsageRecordsByItemId(itemId: String, mapper: (
    id: Long,
    record_id: String,
    item_id: String,
    used_quantity: Double?,
    quantity_unit: String?,
    usage_type: String,
    usage_details: String?,
    usage_date: Long,
    related_attribute_id: String?,
    order_id: String?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
  ) -> T): Query<T> = GetUsageRecordsByItemIdQuery(itemId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3),
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)
    )
  }

  /**
   * The lambda parameter is named item_id_ so that it stays apart from the column name. The itemId
   * argument is bound in SQL, not compared in Kotlin.
   */
  public fun getUsageRecordsByItemId(itemId: String): Query<UsageRecord> =
      getUsageRecordsByItemId(itemId) { id, record_id, item_id_, used_quantity, quantity_unit,
      usage_type, usage_details, usage_date, related_attribute_id, order_id, created_at,
      updated_at, archived, archived_at ->
    UsageRecord(
      id,
      record_id,
      item_id_,
      used_quantity,
      quantity_unit,
      usage_type,
      usage_details,
      usage_date,
      related_attribute_id,
      order_id,
      created_at,
      updated_at,
      archived,
      archived_at
    )
  }

  /**
   * Narrows getUsageRecordsByItemId to rows whose usage_type is exactly 'USAGE_EVENT'. The
   * comparison is case-sensitive under SQLite's default collation, so 'usage_event' does not
   * match.
   */
  public fun <T : Any> getUsageEventsByItemId(itemId: String, mapper: (
    id: Long,
    record_id: String,
    item_id: String,
    used_quantity: Double?,
    quantity_unit: String?,
    usage_type: String,
    usage_details: String?,
    usage_date: Long,
    related_attribute_id: String?,
    order_id: String?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
  ) -> T): Query<T> = GetUsageEventsByItemIdQuery(itemId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3),
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)
    )
  }

  /**
   * Same shape as the UsageRecord overload of getUsageRecordsByItemId, over the narrower
   * USAGE_EVENT result set.
   */
  public fun getUsageEventsByItemId(itemId: String): Query<UsageRecord> =
      getUsageEventsByItemId(itemId) { id, record_id, item_id_, used_quantity, quantity_unit,
      usage_type, usage_details, usage_date, related_attribute_id, order_id, created_at,
      updated_at, archived, archived_at ->
    UsageRecord(
      id,
      record_id,
      item_id_,
      used_quantity,
      quantity_unit,
      usage_type,
      usage_details,
      usage_date,
      related_attribute_id,
      order_id,
      created_at,
      updated_at,
      archived,
      archived_at
    )
  }

  /**
   * COUNT(*) with no GROUP BY always yields exactly one row, so the !! cannot fail. An item with
   * no matching records counts as 0, not as an empty result. Archived rows and types other than
   * USAGE_EVENT are not counted.
   */
  public fun getUsageCountByItemId(itemId: String): Query<Long> = GetUsageCountByItemIdQuery(
      itemId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Both bounds are inclusive. With startDate = 100 and endDate = 200, rows with usage_date 100,
   * 150 and 200 are counted and 201 is not. If startDate > endDate the count is 0. Bounds must use
   * the same unit as the stored usage_date.
   */
  public fun getUsageCountByDateRange(
    itemId: String,
    startDate: Long,
    endDate: Long,
  ): Query<Long> = GetUsageCountByDateRangeQuery(itemId, startDate, endDate) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts the current calendar month by formatting usage_date and the current time as year-month
   * strings. The 'unixepoch' modifier reads usage_date as seconds since the epoch, and SQLite's
   * 'now' and unixepoch conversions are UTC, so month boundaries fall at UTC midnight rather than
   * local time.
   */
  public fun getMonthlyUsageCountByItemId(itemId: String): Query<Long> =
      GetMonthlyUsageCountByItemIdQuery(itemId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Sums used_quantity over all of an item's non-archived rows, whatever their usage_type. SUM
   * skips NULL quantities and returns NULL when every quantity is NULL, hence total_used: Double?.
   * Because of GROUP BY, an item with no non-archived rows yields no row at all, so executeAsOne
   * would throw where executeAsOneOrNull returns null.
   */
  public fun <T : Any> getUsageSummaryByItemId(itemId: String, mapper: (
    item_id: String,
    total_used: Double?,
  ) -> T): Query<T> = GetUsageSummaryByItemIdQuery(itemId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getDouble(1)
    )
  }

  /**
   * Wraps the two summary columns in GetUsageSummaryByItemId. total_used keeps its nullability, as
   * the generic form explains.
   */
  public fun getUsageSummaryByItemId(itemId: String): Query<GetUsageSummaryByItemId> =
      getUsageSummaryByItemId(itemId) { item_id_, total_used ->
    GetUsageSummaryByItemId(
      item_id_,
      total_used
    )
  }

  /**
   * The inner JOIN drops usage rows whose item_id has no Item row. Neither side is filtered on
   * archived, so archived records and records of archived items both appear. The item's own
   * archived flag arrives separately as item_archived at index 21. Unlike the other reads, this
   * Query listens on both "UsageRecord" and "Item", so writes that notify either table re-run it.
   */
  public fun <T : Any> getAllUsageRecordsWithItems(mapper: (
    id: Long,
    record_id: String,
    item_id: String,
    used_quantity: Double?,
    quantity_unit: String?,
    usage_type: String,
    usage_details: String?,
    usage_date: Long,
    related_attribute_id: String?,
    order_id: String?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    item_name: String,
    category_id: String?,
    product_image: String?,
    location_id: String?,
    item_type_id: Long,
    item_status: Long,
    storage_method_id: String?,
    item_archived: Long,
  ) -> T): Query<T> = Query(1_253_640_326, arrayOf("UsageRecord", "Item"), driver,
      "usage_record.sq", "getAllUsageRecordsWithItems", """
  |SELECT
  |     ur.id, ur.record_id, ur.item_id, ur.used_quantity, ur.quantity_unit, ur.usage_type, ur.usage_details, ur.usage_date, ur.related_attribute_id, ur.order_id, ur.created_at, ur.updated_at, ur.archived, ur.archived_at,
  |     i.name AS item_name,
  |     i.category_id AS category_id,
  |     i.product_image AS product_image,
  |     i.location_id AS location_id,
  |     i.item_type_id AS item_type_id,
  |     i.status AS item_status,
  |     i.storage_method_id AS storage_method_id,
  |     i.archived AS item_archived
  | FROM UsageRecord ur
  | JOIN Item i ON ur.item_id = i.item_id
  | ORDER BY ur.usage_date DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3),
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13),
      cursor.getString(14)!!,
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getString(20),
      cursor.getLong(21)!!
    )
  }

  /**
   * Copies the 22 joined columns, 14 from UsageRecord and 8 from Item, into
   * GetAllUsageRecordsWithItems in SELECT order.
   */
  public fun getAllUsageRecordsWithItems(): Query<GetAllUsageRecordsWithItems> =
      getAllUsageRecordsWithItems { id, record_id, item_id, used_quantity, quantity_unit,
      usage_type, usage_details, usage_date, related_attribute_id, order_id, created_at,
      updated_at, archived, archived_at, item_name, category_id, product_image, location_id,
      item_type_id, item_status, storage_method_id, item_archived ->
    GetAllUsageRecordsWithItems(
      id,
      record_id,
      item_id,
      used_quantity,
      quantity_unit,
      usage_type,
      usage_details,
      usage_date,
      related_attribute_id,
      order_id,
      created_at,
      updated_at,
      archived,
      archived_at,
      item_name,
      category_id,
      product_image,
      location_id,
      item_type_id,
      item_status,
      storage_method_id,
      item_archived
    )
  }

  /**
   * Same join as getAllUsageRecordsWithItems but adds only the item name at index 14. It does not
   * filter on archived, so archived records are returned and callers must check the archived
   * column themselves. The text after -- in the SQL is an SQLite comment and has no effect.
   */
  public fun <T : Any> getUsageRecordsWithItemName(mapper: (
    id: Long,
    record_id: String,
    item_id: String,
    used_quantity: Double?,
    quantity_unit: String?,
    usage_type: String,
    usage_details: String?,
    usage_date: Long,
    related_attribute_id: String?,
    order_id: String?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    item_name: String,
  ) -> T): Query<T> = Query(-625_817_453, arrayOf("UsageRecord", "Item"), driver, "usage_record.sq",
      "getUsageRecordsWithItemName", """
  |SELECT ur.id, ur.record_id, ur.item_id, ur.used_quantity, ur.quantity_unit, ur.usage_type, ur.usage_details, ur.usage_date, ur.related_attribute_id, ur.order_id, ur.created_at, ur.updated_at, ur.archived, ur.archived_at, i.name AS item_name
  |FROM UsageRecord ur
  |JOIN Item i ON ur.item_id = i.item_id
  |-- 移除 WHERE ur.archived = 0 条件
  |ORDER BY ur.usage_date DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3),
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13),
      cursor.getString(14)!!
    )
  }

  /**
   * Builds GetUsageRecordsWithItemName rows from the fifteen mapped columns.
   */
  public fun getUsageRecordsWithItemName(): Query<GetUsageRecordsWithItemName> =
      getUsageRecordsWithItemName { id, record_id, item_id, used_quantity, quantity_unit,
      usage_type, usage_details, usage_date, related_attribute_id, order_id, created_at,
      updated_at, archived, archived_at, item_name ->
    GetUsageRecordsWithItemName(
      id,
      record_id,
      item_id,
      used_quantity,
      quantity_unit,
      usage_type,
      usage_details,
      usage_date,
      related_attribute_id,
      order_id,
      created_at,
      updated_at,
      archived,
      archived_at,
      item_name
    )
  }

  /**
   * id is not in the column list, so the database supplies it. INSERT OR REPLACE means that if the
   * new values collide with an existing row on a PRIMARY KEY or UNIQUE constraint, SQLite deletes
   * that row and inserts this one instead of failing.
   */
  public fun insertUsageRecord(
    record_id: String,
    item_id: String,
    used_quantity: Double?,
    quantity_unit: String?,
    usage_type: String,
    usage_details: String?,
    usage_date: Long,
    related_attribute_id: String?,
    order_id: String?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
  ): QueryResult<Long> {
    // The 13 placeholders are bound by zero-based index in the block below. Each index must match
    // the position of its column in the INSERT list, because the driver does not check names. The
    // returned QueryResult carries the driver's affected-row count.
    val result = driver.execute(283_122_385, """
        |INSERT OR REPLACE INTO UsageRecord (
        |    record_id,
        |    item_id,
        |    used_quantity,
        |    quantity_unit,
        |    usage_type,
        |    usage_details,
        |    usage_date,
        |    related_attribute_id,
        |    order_id,
        |    created_at,
        |    updated_at,
        |    archived,
        |    archived_at
        |) VALUES (
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?
        |)
        """.trimMargin(), 13) {
          bindString(0, record_id)
          bindString(1, item_id)
          // The nullable bindDouble, bindString and bindLong calls bind SQL NULL when given null,
          // which is how the optional fields are stored empty.
          bindDouble(2, used_quantity)
          bindString(3, quantity_unit)
          bindString(4, usage_type)
          bindString(5, usage_details)
          bindLong(6, usage_date)
          bindString(7, related_attribute_id)
          bindString(8, order_id)
          bindLong(9, created_at)
          bindLong(10, updated_at)
          bindLong(11, archived)
          bindLong(12, archived_at)
        }
    // Listeners are notified only after the statement has run, so a re-executed Query reads the
    // new row. Only "UsageRecord" is emitted, so Item-only listeners are not woken.
    notifyQueries(283_122_385) { emit ->
      emit("UsageRecord")
    }
    return result
  }

  /**
   * Overwrites every mutable column of the row matched by record_id. record_id, item_id and
   * created_at are left unchanged. If no row has that record_id, nothing changes, the count is 0
   * and no error is raised, though listeners are still notified.
   */
  public fun updateUsageRecord(
    used_quantity: Double?,
    quantity_unit: String?,
    usage_type: String,
    usage_details: String?,
    usage_date: Long,
    related_attribute_id: String?,
    order_id: String?,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    recordId: String,
  ): QueryResult<Long> {
    val result = driver.execute(977_615_553, """
        |UPDATE UsageRecord
        |SET used_quantity = ?,
        |    quantity_unit = ?,
        |    usage_type = ?,
        |    usage_details = ?,
        |    usage_date = ?,
        |    related_attribute_id = ?,
        |    order_id = ?,
        |    updated_at = ?,
        |    archived = ?,
        |    archived_at = ?
        |WHERE record_id = ?
        """.trimMargin(), 11) {
          bindDouble(0, used_quantity)
          bindString(1, quantity_unit)
          bindString(2, usage_type)
          bindString(3, usage_details)
          bindLong(4, usage_date)
          bindString(5, related_attribute_id)
          bindString(6, order_id)
          bindLong(7, updated_at)
          bindLong(8, archived)
          bindLong(9, archived_at)
          // recordId is bound last, at index 10, because its placeholder sits in the WHERE clause
          // after the ten SET placeholders.
          bindString(10, recordId)
        }
    notifyQueries(977_615_553) { emit ->
      emit("UsageRecord")
    }
    return result
  }

  /**
   * Removes the row outright, unlike archiveUsageRecord. Afterwards the row is missing even from
   * queries that include archived rows.
   */
  public fun deleteUsageRecord(recordId: String): QueryResult<Long> {
    val result = driver.execute(-2_079_626_081, """DELETE FROM UsageRecord WHERE record_id = ?""",
        1) {
          bindString(0, recordId)
        }
    notifyQueries(-2_079_626_081) { emit ->
      emit("UsageRecord")
    }
    return result
  }

  /**
   * Soft-deletes by setting archived to 1. Reads that filter on archived = 0 then hide the row,
   * while getAllUsageRecords and the join queries still return it. archivedAt is nullable, so a
   * row can end up with archived = 1 and a NULL archived_at.
   */
  public fun archiveUsageRecord(
    archivedAt: Long?,
    updatedAt: Long,
    recordId: String,
  ): QueryResult<Long> {
    // The literal 1 is part of the SQL, so only the three placeholders are bound, in the order
    // archived_at, updated_at, record_id.
    val result = driver.execute(1_649_023_032, """
        |UPDATE UsageRecord SET archived = 1, archived_at = ?, updated_at = ? WHERE record_id = ?
        """.trimMargin(), 3) {
          bindLong(0, archivedAt)
          bindLong(1, updatedAt)
          bindString(2, recordId)
        }
    notifyQueries(1_649_023_032) { emit ->
      emit("UsageRecord")
    }
    return result
  }

  /**
   * Deletes every usage row for itemId in one statement and returns how many were removed. It does
   * not touch the Item table.
   */
  public fun deleteUsageRecordsByItemId(itemId: String): QueryResult<Long> {
    val result = driver.execute(1_953_283_737, """DELETE FROM UsageRecord WHERE item_id = ?""", 1) {
          bindString(0, itemId)
        }
    notifyQueries(1_953_283_737) { emit ->
      emit("UsageRecord")
    }
    return result
  }

  /**
   * Keeps itemId so each re-execution triggered by a "UsageRecord" notification binds the same
   * value. To query another item, build a new Query.
   */
  public inner class GetUsageRecordsByItemIdQuery<out T : Any>(
    public val itemId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("UsageRecord", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("UsageRecord", listener = listener)
    }

    /**
     * The first argument is the statement key the driver may use to cache the prepared statement.
     * It is distinct from the keys of the other statements here.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2_052_548_532, """SELECT UsageRecord.id, UsageRecord.record_id, UsageRecord.item_id, UsageRecord.used_quantity, UsageRecord.quantity_unit, UsageRecord.usage_type, UsageRecord.usage_details, UsageRecord.usage_date, UsageRecord.related_attribute_id, UsageRecord.order_id, UsageRecord.created_at, UsageRecord.updated_at, UsageRecord.archived, UsageRecord.archived_at FROM UsageRecord WHERE item_id = ? AND archived = 0 ORDER BY usage_date DESC""",
            mapper, 1) {
      bindString(0, itemId)
    }

    override fun toString(): String = "usage_record.sq:getUsageRecordsByItemId"
  }

  /**
   * Holds itemId for the USAGE_EVENT-only listing and listens on "UsageRecord" like the other
   * inner queries.
   */
  public inner class GetUsageEventsByItemIdQuery<out T : Any>(
    public val itemId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("UsageRecord", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("UsageRecord", listener = listener)
    }

    /**
     * trimMargin removes the leading whitespace and | from the continuation lines, so the SQL
     * keeps its line breaks but not the Kotlin indentation.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_312_400_175,
            """SELECT UsageRecord.id, UsageRecord.record_id, UsageRecord.item_id, UsageRecord.used_quantity, UsageRecord.quantity_unit, UsageRecord.usage_type, UsageRecord.usage_details, UsageRecord.usage_date, UsageRecord.related_attribute_id, UsageRecord.order_id, UsageRecord.created_at, UsageRecord.updated_at, UsageRecord.archived, UsageRecord.archived_at FROM UsageRecord
    |WHERE item_id = ?
    |AND usage_type = 'USAGE_EVENT'
    |AND archived = 0
    |ORDER BY usage_date DESC""".trimMargin(), mapper, 1) {
      bindString(0, itemId)
    }

    override fun toString(): String = "usage_record.sq:getUsageEventsByItemId"
  }

  /**
   * Backs getUsageCountByItemId; the mapper it receives reads column 0 of the single COUNT row.
   */
  public inner class GetUsageCountByItemIdQuery<out T : Any>(
    public val itemId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("UsageRecord", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("UsageRecord", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_412_119_745, """SELECT COUNT(*) FROM UsageRecord
    |WHERE item_id = ?
    |AND usage_type = 'USAGE_EVENT'
    |AND archived = 0""".trimMargin(), mapper, 1) {
      bindString(0, itemId)
    }

    override fun toString(): String = "usage_record.sq:getUsageCountByItemId"
  }

  /**
   * Keeps all three bound values so a re-run after a notification counts the same window again.
   * The window does not slide with time.
   */
  public inner class GetUsageCountByDateRangeQuery<out T : Any>(
    public val itemId: String,
    public val startDate: Long,
    public val endDate: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("UsageRecord", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("UsageRecord", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_155_290_140, """SELECT COUNT(*) FROM UsageRecord
    |WHERE item_id = ?
    |AND usage_type = 'USAGE_EVENT'
    |AND archived = 0
    |AND usage_date >= ?
    |AND usage_date <= ?""".trimMargin(), mapper, 3) {
      // The bind order itemId, startDate, endDate matches the three placeholders top to bottom in
      // the SQL.
      bindString(0, itemId)
      bindLong(1, startDate)
      bindLong(2, endDate)
    }

    override fun toString(): String = "usage_record.sq:getUsageCountByDateRange"
  }

  /**
   * Only itemId is bound. The month comes from 'now' at each execution, so the same Query object
   * counts a different month after the month changes, but only when it is re-executed.
   */
  public inner class GetMonthlyUsageCountByItemIdQuery<out T : Any>(
    public val itemId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("UsageRecord", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("UsageRecord", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_528_551_442, """SELECT COUNT(*) FROM UsageRecord
    |WHERE item_id = ?
    |AND usage_type = 'USAGE_EVENT'
    |AND archived = 0
    |AND strftime('%Y-%m', datetime(usage_date, 'unixepoch')) = strftime('%Y-%m', 'now')""".trimMargin(),
            mapper, 1) {
      bindString(0, itemId)
    }

    override fun toString(): String = "usage_record.sq:getMonthlyUsageCountByItemId"
  }

  /**
   * Backs getUsageSummaryByItemId and, like the other inner queries, is re-run on any
   * "UsageRecord" notification.
   */
  public inner class GetUsageSummaryByItemIdQuery<out T : Any>(
    public val itemId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("UsageRecord", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("UsageRecord", listener = listener)
    }

    /**
     * This SQL is not passed through trimMargin, so its indentation and line breaks go to SQLite
     * unchanged. The text after -- runs to the end of its line as an SQL comment, and the column
     * alias total_used is what the mapper reads at index 1.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(641_289_496, """SELECT item_id,
       SUM(used_quantity) AS total_used   -- ← 用下划线，不要连字符
FROM UsageRecord
WHERE item_id = ?
  AND archived = 0
GROUP BY item_id""", mapper, 1) {
      bindString(0, itemId)
    }

    override fun toString(): String = "usage_record.sq:getUsageSummaryByItemId"
  }
}
