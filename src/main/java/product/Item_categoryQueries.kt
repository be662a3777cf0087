/*
 * Reads and writes the SQLite table ItemCategory through a SqlDriver. Each read comes in two
 * forms: one takes a mapper over the raw column values, and one wraps the first and builds a row
 * object. A read returns a Query whose SQL runs only when the Query is executed. Each write runs
 * at once and then calls notifyQueries with the key "ItemCategory". Every Query class here listens
 * on that same key, so any write tells all of them to re-run.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * The driver passed to TransacterImpl is the one the write methods and the inner Query classes
 * use, so all statements here go through one connection source.
 */
public class Item_categoryQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by their position in the SELECT. Index 10 is the parent name from the join.
   * The `!!` on columns 0, 1, 3 and 5 to 9 makes a NULL there throw a NullPointerException during
   * mapping. Columns 2, 4 and 10 may be null.
   */
  public fun <T : Any> getCategoryWithParentName(categoryId: String, mapper: (
    id: Long,
    category_id: String,
    category_icon: String?,
    name: String,
    parent_id: String?,
    level: Long,
    category_owner_type: Long,
    created_at: Long,
    updated_at: Long,
    sort_order: Long,
    parent_name: String?,
  ) -> T): Query<T> = GetCategoryWithParentNameQuery(categoryId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)
    )
  }

  /**
   * Passes the eleven column values in SELECT order to GetCategoryWithParentName. If that order
   * changes, the values land in the wrong fields.
   */
  public fun getCategoryWithParentName(categoryId: String): Query<GetCategoryWithParentName> =
      getCategoryWithParentName(categoryId) { id, category_id, category_icon, name, parent_id,
      level, category_owner_type, created_at, updated_at, sort_order, parent_name ->
    GetCategoryWithParentName(
      id,
      category_id,
      category_icon,
      name,
      parent_id,
      level,
      category_owner_type,
      created_at,
      updated_at,
      sort_order,
      parent_name
    )
  }

  /**
   * Notifies listeners after the DELETE even when no row matched, so listening queries re-run on a
   * zero-row delete too. The result carries the driver's value for the statement.
   */
  public fun deleteItemCategory(categoryId: String): QueryResult<Long> {
    val result = driver.execute(646587849, """
        |DELETE FROM ItemCategory WHERE category_id = ?
        """.trimMargin(), 1) {
          bindString(0, categoryId)
        }
    notifyQueries(646587849, { emit -> emit("ItemCategory") })
    return result
  }

  /**
   * Uses the base Query directly, with the table list that sets the listener key and a label for
   * the query. Rows are sorted by sort_order ascending; ties go newest first by updated_at. For
   * example, two rows with sort_order 1 and updated_at 100 and 200 come back as 200, then 100.
   */
  public fun <T : Any> getAllItemCategories(mapper: (
    id: Long,
    category_id: String,
    category_icon: String?,
    name: String,
    parent_id: String?,
    level: Long,
    category_owner_type: Long,
    created_at: Long,
    updated_at: Long,
    sort_order: Long,
  ) -> T): Query<T> = Query(-1734738713, arrayOf("ItemCategory"), driver, "item_category.sq",
      "getAllItemCategories",
      """
      |SELECT ItemCategory.id, ItemCategory.category_id, ItemCategory.category_icon, ItemCategory.name, ItemCategory.parent_id, ItemCategory.level, ItemCategory.category_owner_type, ItemCategory.created_at, ItemCategory.updated_at, ItemCategory.sort_order FROM ItemCategory ORDER BY sort_order ASC, updated_at DESC
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Builds an ItemCategory from the ten columns in SELECT order.
   */
  public fun getAllItemCategories(): Query<ItemCategory> = getAllItemCategories { id,
      category_id, category_icon, name, parent_id, level, category_owner_type, created_at,
      updated_at, sort_order ->
    ItemCategory(
      id,
      category_id,
      category_icon,
      name,
      parent_id,
      level,
      category_owner_type,
      created_at,
      updated_at,
      sort_order
    )
  }

  /**
   * Only rows whose category_owner_type equals ownerType are returned. If no row has that value,
   * the result is empty rather than an error.
   */
  public fun <T : Any> getItemCategoriesByOwnerType(ownerType: Long, mapper: (
    id: Long,
    category_id: String,
    category_icon: String?,
    name: String,
    parent_id: String?,
    level: Long,
    category_owner_type: Long,
    created_at: Long,
    updated_at: Long,
    sort_order: Long,
  ) -> T): Query<T> = GetItemCategoriesByOwnerTypeQuery(ownerType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Same mapping as getAllItemCategories, but over the owner-type filter and its own sort order.
   */
  public fun getItemCategoriesByOwnerType(ownerType: Long): Query<ItemCategory> =
      getItemCategoriesByOwnerType(ownerType) { id, category_id, category_icon, name, parent_id,
      level, category_owner_type, created_at, updated_at, sort_order ->
    ItemCategory(
      id,
      category_id,
      category_icon,
      name,
      parent_id,
      level,
      category_owner_type,
      created_at,
      updated_at,
      sort_order
    )
  }

  /**
   * Matches category_id by equality. The result may hold zero rows, so callers must handle the
   * not-found case.
   */
  public fun <T : Any> getItemCategoryById(categoryId: String, mapper: (
    id: Long,
    category_id: String,
    category_icon: String?,
    name: String,
    parent_id: String?,
    level: Long,
    category_owner_type: Long,
    created_at: Long,
    updated_at: Long,
    sort_order: Long,
  ) -> T): Query<T> = GetItemCategoryByIdQuery(categoryId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  public fun getItemCategoryById(categoryId: String): Query<ItemCategory> = getItemCategoryById(categoryId) { id, category_id, category_icon, name, parent_id, level, category_owner_type,
      created_at, updated_at, sort_order ->
    ItemCategory(
      id,
      category_id,
      category_icon,
      name,
      parent_id,
      level,
      category_owner_type,
      created_at,
      updated_at,
      sort_order
    )
  }

  /**
   * With INSERT OR REPLACE, a row that clashes on a uniqueness constraint is deleted and the new
   * one is inserted. An existing category is therefore replaced as a whole, not merged. The id
   * column is not in the list, so its value comes from the table's default.
   */
  public fun insertItemCategory(
    category_id: String,
    category_icon: String?,
    name: String,
    parent_id: String?,
    level: Long,
    category_owner_type: Long,
    created_at: Long,
    updated: Long,
    sort_order: Long,
  ): QueryResult<Long> {
    val result = driver.execute(877346263, """
        |INSERT OR REPLACE INTO ItemCategory( category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at, sort_order)
        |VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          bindString(0, category_id)
          // bindString with a null category_icon or parent_id stores SQL NULL. This is why those
          // two columns are read back as nullable.
          bindString(1, category_icon)
          bindString(2, name)
          bindString(3, parent_id)
          bindLong(4, level)
          bindLong(5, category_owner_type)
          bindLong(6, created_at)
          // The parameter named `updated` fills the updated_at column.
          bindLong(7, updated)
          bindLong(8, sort_order)
        }
    notifyQueries(877346263, { emit -> emit("ItemCategory") })
    return result
  }

  /**
   * The prefix is bound unchanged as a LIKE pattern. For a real prefix match the caller must
   * include the wildcard: "food%" matches "food_1", but plain "food" matches only "food". A `_` in
   * the prefix matches any single character. updated_at is set by SQLite to the current Unix time
   * in seconds, not by the caller.
   */
  public fun updateCategoryOwnerTypeByPrefix(newOwnerType: Long, prefix: String): QueryResult<Long> {
    val result = driver.execute(-677810910, """
        |UPDATE ItemCategory
        |SET category_owner_type = ?,
        |    updated_at = (strftime('%s', 'now'))
        |WHERE category_id LIKE ?
        """.trimMargin(), 2) {
          bindLong(0, newOwnerType)
          bindString(1, prefix)
        }
    notifyQueries(-677810910, { emit -> emit("ItemCategory") })
    return result
  }

  /**
   * Overwrites every column except id, category_id and created_at. The bind order follows the SET
   * list, with categoryId last for the WHERE. If no row matches, nothing changes, but listeners
   * are still notified.
   */
  public fun updateItemCategory(
    category_icon: String?,
    name: String,
    parent_id: String?,
    level: Long,
    category_owner_type: Long,
    updated_at: Long,
    sort_order: Long,
    categoryId: String,
  ): QueryResult<Long> {
    val result = driver.execute(931797991, """
        |UPDATE ItemCategory
        |SET category_icon = ?,
        |    name = ?,
        |    parent_id = ?,
        |    level = ?,
        |    category_owner_type = ?,
        |    updated_at = ?,
        |    sort_order = ?
        |WHERE category_id = ?
        """.trimMargin(), 8) {
          bindString(0, category_icon)
          bindString(1, name)
          bindString(2, parent_id)
          bindLong(3, level)
          bindLong(4, category_owner_type)
          bindLong(5, updated_at)
          bindLong(6, sort_order)
          bindString(7, categoryId)
        }
    notifyQueries(931797991, { emit -> emit("ItemCategory") })
    return result
  }

  /**
   * Only sort_order changes; updated_at stays as it was. Rows tied on sort_order in
   * getAllItemCategories keep their relative order by their old updated_at.
   */
  public fun updateItemCategorySortOrder(sortOrder: Long, categoryId: String): QueryResult<Long> {
    val result = driver.execute(1187179561, """
        |UPDATE ItemCategory
        |SET sort_order = ?
        |WHERE category_id = ?
        """.trimMargin(), 2) {
          bindLong(0, sortOrder)
          bindString(1, categoryId)
        }
    notifyQueries(1187179561, { emit -> emit("ItemCategory") })
    return result
  }

  /**
   * Stores categoryId so that each run of execute binds it again. A re-run after a notification
   * therefore reads the current row for the same id.
   */
  public inner class GetItemCategoryByIdQuery<out T : Any>(
    public val categoryId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers under "ItemCategory", the key every write in this class emits. Each addListener
     * should be matched by removeListener, or the driver keeps calling back a listener the caller
     * no longer wants.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ItemCategory", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ItemCategory", listener = listener)
    }

    /**
     * The driver runs the SELECT with categoryId bound to the single placeholder and hands the
     * cursor to the mapper passed in.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2014912916, """
    |SELECT ItemCategory.id, ItemCategory.category_id, ItemCategory.category_icon, ItemCategory.name, ItemCategory.parent_id, ItemCategory.level, ItemCategory.category_owner_type, ItemCategory.created_at, ItemCategory.updated_at, ItemCategory.sort_order FROM ItemCategory WHERE category_id = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, categoryId)
    }

    override fun toString(): String = "item_category.sq:getItemCategoryById"
  }

  /**
   * Rows with equal sort_order are ordered by level, then by name. Unlike getAllItemCategories,
   * this sort does not use updated_at.
   */
  public inner class GetItemCategoriesByOwnerTypeQuery<out T : Any>(
    public val ownerType: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ItemCategory", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ItemCategory", listener = listener)
    }

    /**
     * ownerType is bound as an integer to the one placeholder in the WHERE clause.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2048322878, """
    |SELECT ItemCategory.id, ItemCategory.category_id, ItemCategory.category_icon, ItemCategory.name, ItemCategory.parent_id, ItemCategory.level, ItemCategory.category_owner_type, ItemCategory.created_at, ItemCategory.updated_at, ItemCategory.sort_order FROM ItemCategory WHERE category_owner_type = ? ORDER BY sort_order ASC, level, name
    """.trimMargin(), mapper, 1) {
      bindLong(0, ownerType)
    }

    override fun toString(): String = "item_category.sq:getItemCategoriesByOwnerType"
  }

  /**
   * Joins ItemCategory to itself, matching the row's parent_id to another row's category_id. If
   * parent_id is NULL or no row has that category_id, the LEFT JOIN still returns the row, with
   * parent_name NULL. If several rows shared the parent's category_id, the category would come
   * back once for each of them.
   */
  public inner class GetCategoryWithParentNameQuery<out T : Any>(
    public val categoryId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Only ItemCategory is joined, so one table key covers both sides of the self-join.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ItemCategory", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ItemCategory", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1635077986, """
    |SELECT c.id, c.category_id, c.category_icon, c.name, c.parent_id, c.level, c.category_owner_type, c.created_at, c.updated_at, c.sort_order, p.name AS parent_name
    |FROM ItemCategory c
    |LEFT JOIN ItemCategory p ON c.parent_id = p.category_id
    |WHERE c.category_id = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, categoryId)
    }

    /**
     * This label, like those of the other Query classes, names the query for debugging output.
     */
    override fun toString(): String = "item_category.sq:getCategoryWithParentName"
  }
}
