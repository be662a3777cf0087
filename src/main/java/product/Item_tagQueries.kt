/*
 * Reads and writes the ItemTag link table between items and tags through a SQLDelight SqlDriver.
 * Each read has a generic form that turns cursor columns, by position, into the caller's lambda,
 * plus a form that builds a fixed row type. Three of the reads are inner Query subclasses; they
 * keep their bound id so they can run again, and they register listeners on the tables they read.
 * Every write runs one statement and then notifies ItemTag listeners, so each live query here that
 * watches ItemTag runs again.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl so the writes can call notifyQueries and callers can group calls into
 * transactions on the same driver.
 */
public class Item_tagQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Each cursor index matches that column's position in the SELECT of GetItemWithTagsQuery, so
   * reordering the SQL means renumbering here. The !! calls hold only because those columns come
   * from non-null Item fields. tag_name and tag_color come through the LEFT JOIN and are null
   * whenever an item has no active tag.
   */
  public fun <T : Any> getItemWithTags(itemId: String, mapper: (
    id: Long,
    item_id: String,
    name: String,
    barcode: String?,
    batch_number: String?,
    item_type_id: Long,
    category_id: String?,
    location_id: String?,
    storage_method_id: String?,
    purchase_date: Long?,
    expiration_date: Long?,
    open_date: Long?,
    shelf_life_hours: Double?,
    production_date: Long?,
    product_image: String?,
    location_photo_path: String?,
    quantity: Long,
    quantity_unit: String?,
    min_quantity_threshold: Double?,
    usage_unit: String?,
    quantity_used: Double?,
    unit_conversion_rate: Double?,
    use_record_type: Long,
    price: Double?,
    price_type: Long,
    currency: String?,
    status: Long,
    description: String?,
    is_template: Long,
    parent_item_id: String?,
    sync_id: String?,
    last_synced_at: Long?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    reminder_disabled: Long,
    tag_name: String?,
    tag_color: String?,
  ) -> T): Query<T> = GetItemWithTagsQuery(itemId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getDouble(12),
      cursor.getLong(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getDouble(20),
      cursor.getDouble(21),
      cursor.getLong(22)!!,
      cursor.getDouble(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35),
      cursor.getLong(36)!!,
      cursor.getString(37),
      cursor.getString(38)
    )
  }

  /**
   * Returns one GetItemWithTags per joined row, so item fields repeat once per tag. For example,
   * an item with two active links and one archived link gives two rows, and an item with no active
   * link gives one row with null tag fields.
   */
  public fun getItemWithTags(itemId: String): Query<GetItemWithTags> = getItemWithTags(itemId) {
      id, item_id, name, barcode, batch_number, item_type_id, category_id, location_id,
      storage_method_id, purchase_date, expiration_date, open_date, shelf_life_hours,
      production_date, product_image, location_photo_path, quantity, quantity_unit,
      min_quantity_threshold, usage_unit, quantity_used, unit_conversion_rate, use_record_type,
      price, price_type, currency, status, description, is_template, parent_item_id, sync_id,
      last_synced_at, created_at, updated_at, archived, archived_at, reminder_disabled, tag_name,
      tag_color ->
    GetItemWithTags(
      id,
      item_id,
      name,
      barcode,
      batch_number,
      item_type_id,
      category_id,
      location_id,
      storage_method_id,
      purchase_date,
      expiration_date,
      open_date,
      shelf_life_hours,
      production_date,
      product_image,
      location_photo_path,
      quantity,
      quantity_unit,
      min_quantity_threshold,
      usage_unit,
      quantity_used,
      unit_conversion_rate,
      use_record_type,
      price,
      price_type,
      currency,
      status,
      description,
      is_template,
      parent_item_id,
      sync_id,
      last_synced_at,
      created_at,
      updated_at,
      archived,
      archived_at,
      reminder_disabled,
      tag_name,
      tag_color
    )
  }

  /**
   * Cursor indices 0 to 5 follow the column order of GetTagsByItemIdQuery. All but color are read
   * with !!, so they must stay non-null in Tag.
   */
  public fun <T : Any> getTagsByItemId(itemId: String, mapper: (
    id: Long,
    tag_id: String,
    name: String,
    color: String?,
    created_at: Long,
    updated_at: Long,
  ) -> T): Query<T> = GetTagsByItemIdQuery(itemId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!
    )
  }

  public fun getTagsByItemId(itemId: String): Query<Tag> = getTagsByItemId(itemId) { id, tag_id,
      name, color, created_at, updated_at ->
    Tag(
      id,
      tag_id,
      name,
      color,
      created_at,
      updated_at
    )
  }

  /**
   * Returns only item ids. If several active rows link the same item to this tag, that id appears
   * once for each row.
   */
  public fun getItemIdsByTagId(tagId: String): Query<String> = GetItemIdsByTagIdQuery(tagId) {
      cursor ->
    cursor.getString(0)!!
  }

  /**
   * No WHERE clause, so archived links are included, unlike the other reads. Only ItemTag is
   * listened to, and archived_at at index 6 is the one nullable column.
   */
  public fun <T : Any> getAllItemTags(mapper: (
    id: Long,
    item_id: String,
    tag_id: String,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
  ) -> T): Query<T> = Query(-632832546, arrayOf("ItemTag"), driver, "item_tag.sq",
      "getAllItemTags",
      "SELECT ItemTag.id, ItemTag.item_id, ItemTag.tag_id, ItemTag.created_at, ItemTag.updated_at, ItemTag.archived, ItemTag.archived_at FROM ItemTag") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)
    )
  }

  public fun getAllItemTags(): Query<ItemTag> = getAllItemTags { id, item_id, tag_id, created_at,
      updated_at, archived, archived_at ->
    ItemTag(
      id,
      item_id,
      tag_id,
      created_at,
      updated_at,
      archived,
      archived_at
    )
  }

  /**
   * INSERT OR REPLACE: if the row hits a uniqueness constraint on ItemTag, SQLite deletes the old
   * row and inserts this one, so the call can reactivate a link by passing archived = 0.
   */
  public fun insertItemTag(
    item_id: String,
    tag_id: String,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
  ): QueryResult<Long> {
    val result = driver.execute(314408231,
        """
        |INSERT OR REPLACE INTO ItemTag (
        |    item_id,
        |    tag_id,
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
        |    ?
        |)
        """.trimMargin(), 6) {
          bindString(0, item_id)
          bindString(1, tag_id)
          bindLong(2, created_at)
          bindLong(3, updated_at)
          bindLong(4, archived)
          // A null archived_at binds SQL NULL.
          bindLong(5, archived_at)
        }
    // This runs only after execute returns, so listeners re-query data that already holds the new
    // row. It emits only ItemTag, which every Query in this file listens to.
    notifyQueries(314408231) { emit ->
      emit("ItemTag")
    }
    return result
  }

  /**
   * Removes the rows outright instead of setting archived, so the link is gone even from
   * getAllItemTags. If no row matches, nothing is deleted and the statement still succeeds.
   */
  public fun deleteItemTag(itemId: String, tagId: String): QueryResult<Long> {
    val result = driver.execute(621143541,
        "DELETE FROM ItemTag WHERE item_id = ? AND tag_id = ?", 2) {
          bindString(0, itemId)
          bindString(1, tagId)
        }
    notifyQueries(621143541) { emit ->
      emit("ItemTag")
    }
    return result
  }

  /**
   * Clears every link for the item, archived or not, and leaves the Item and Tag rows untouched.
   */
  public fun deleteAllItemTags(itemId: String): QueryResult<Long> {
    val result = driver.execute(-1880982021,
        "DELETE FROM ItemTag WHERE item_id = ?", 1) {
          bindString(0, itemId)
        }
    notifyQueries(-1880982021) { emit ->
      emit("ItemTag")
    }
    return result
  }

  /**
   * Inner, so it uses the outer driver. Keeping itemId lets each re-run after a notification bind
   * the same id.
   */
  public inner class GetItemWithTagsQuery<out T : Any>(
    public val itemId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      // Watches all three joined tables, so renaming a tag or archiving the item also refreshes
      // the result.
      driver.addListener("Item", "Tag", "ItemTag", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Item", "Tag", "ItemTag", listener = listener)
    }

    /**
     * it.archived = 0 sits in the join condition, not the WHERE clause, so an item whose links are
     * all archived still returns one row. i.archived = 0 in WHERE drops an archived item entirely,
     * giving an empty result.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1692607231,
        """
        |SELECT i.id, i.item_id, i.name, i.barcode, i.batch_number, i.item_type_id, i.category_id, i.location_id, i.storage_method_id, i.purchase_date, i.expiration_date, i.open_date, i.shelf_life_hours, i.production_date, i.product_image, i.location_photo_path, i.quantity, i.quantity_unit, i.min_quantity_threshold, i.usage_unit, i.quantity_used, i.unit_conversion_rate, i.use_record_type, i.price, i.price_type, i.currency, i.status, i.description, i.is_template, i.parent_item_id, i.sync_id, i.last_synced_at, i.created_at, i.updated_at, i.archived, i.archived_at, i.reminder_disabled,
        |       t.name  AS tag_name,
        |       t.color AS tag_color
        |FROM Item i
        |LEFT JOIN ItemTag it ON i.item_id = it.item_id AND it.archived = 0
        |LEFT JOIN Tag t      ON it.tag_id = t.tag_id
        |WHERE i.item_id = ?
        |  AND i.archived = 0
        """.trimMargin(), mapper, 1) {
      bindString(0, itemId)
    }

    override fun toString(): String = "item_tag.sq:getItemWithTags"
  }

  /**
   * Uses an inner JOIN, so an item with no active links yields no rows rather than a null-filled
   * row.
   */
  public inner class GetTagsByItemIdQuery<out T : Any>(
    public val itemId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      // Item is not watched, so archiving the item alone does not refresh this query.
      driver.addListener("Tag", "ItemTag", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Tag", "ItemTag", listener = listener)
    }

    /**
     * Links filtered out by it.archived = 0 hide their tags even though the Tag rows still exist.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-986787635,
        """
        |SELECT t.id, t.tag_id, t.name, t.color, t.created_at, t.updated_at FROM Tag t
        |JOIN ItemTag it ON t.tag_id = it.tag_id
        |WHERE it.item_id = ? AND it.archived = 0
        """.trimMargin(), mapper, 1) {
      bindString(0, itemId)
    }

    override fun toString(): String = "item_tag.sq:getTagsByItemId"
  }

  public inner class GetItemIdsByTagIdQuery<out T : Any>(
    public val tagId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      // Only ItemTag is watched, because the query reads no other table.
      driver.addListener("ItemTag", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ItemTag", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(39488744,
        """
        |SELECT it.item_id FROM ItemTag it
        |WHERE it.tag_id = ? AND it.archived = 0
        """.trimMargin(), mapper, 1) {
      bindString(0, tagId)
    }

    /**
     * Used as the label when the query is printed or logged.
     */
    override fun toString(): String = "item_tag.sq:getItemIdsByTagId"
  }
}
