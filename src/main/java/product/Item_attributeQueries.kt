/*
 * Reads and writes rows of the ItemAttribute table through a SqlDriver. Each row holds an item's
 * attribute value together with a copy of its template's name, description, type, unit, icon and
 * required flag. Read methods build Query objects that pull columns from a cursor by position and
 * hand them to a mapper, and each read has an overload that maps straight to a row class. The two
 * parameterised reads are inner Query subclasses that keep their argument and bind it again on
 * every run. Each write runs one statement and then calls notifyQueries for "ItemAttribute", the
 * table key every read here listens on, so live queries re-run after any write.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * Extends TransacterImpl, so these writes can be grouped in transaction blocks; the driver passed
 * in serves every read and write below.
 */
public class Item_attributeQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Cursor indexes 0 to 15 follow the SELECT list order, so the mapper's argument order must stay
   * in step with it. Only archived_at, template_description, template_unit and template_icon may
   * be null; every other column is forced with !! and throws if it holds NULL. The filter is
   * archived = 0 alone, so rows with is_active other than 1 are still returned, unlike
   * getItemAttributesByItemId.
   */
  public fun <T : Any> getAllItemAttributes(mapper: (
    id: Long,
    attribute_id: String,
    item_id: String,
    attribute_template_id: String,
    value: String,
    is_active: Long,
    archived: Long,
    archived_at: Long?,
    created_at: Long,
    updated_at: Long,
    template_name: String,
    template_description: String?,
    template_type: String,
    template_unit: String?,
    template_icon: String?,
    template_is_required: Long,
  ) -> T): Query<T> = Query(-986065634, arrayOf("ItemAttribute"), driver, "item_attribute.sq",
      "getAllItemAttributes", """
  |SELECT ItemAttribute.id, ItemAttribute.attribute_id, ItemAttribute.item_id, ItemAttribute.attribute_template_id, ItemAttribute.value, ItemAttribute.is_active, ItemAttribute.archived, ItemAttribute.archived_at, ItemAttribute.created_at, ItemAttribute.updated_at, ItemAttribute.template_name, ItemAttribute.template_description, ItemAttribute.template_type, ItemAttribute.template_unit, ItemAttribute.template_icon, ItemAttribute.template_is_required FROM  ItemAttribute WHERE archived = 0
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12)!!,
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15)!!
    )
  }

  /**
   * Passes the sixteen columns in cursor order into an ItemAttribute row.
   */
  public fun getAllItemAttributes(): Query<ItemAttribute> = getAllItemAttributes { id,
      attribute_id, item_id, attribute_template_id, value_, is_active, archived, archived_at,
      created_at, updated_at, template_name, template_description, template_type, template_unit,
      template_icon, template_is_required ->
    ItemAttribute(
      id,
      attribute_id,
      item_id,
      attribute_template_id,
      value_,
      is_active,
      archived,
      archived_at,
      created_at,
      updated_at,
      template_name,
      template_description,
      template_type,
      template_unit,
      template_icon,
      template_is_required
    )
  }

  /**
   * Matches on attribute_id and skips archived rows but, unlike the by-item read, keeps inactive
   * ones. Columns 16 to 19 are aliases of snapshot columns: 16 repeats template_name, 17 is
   * template_type, 18 is template_unit and 19 is template_description. For example, a row with
   * template_type "number" and template_unit NULL yields attribute_type "number" and unit null.
   */
  public fun <T : Any> getItemAttributeById(attributeId: String, mapper: (
    id: Long,
    attribute_id: String,
    item_id: String,
    attribute_template_id: String,
    value: String,
    is_active: Long,
    archived: Long,
    archived_at: Long?,
    created_at: Long,
    updated_at: Long,
    template_name: String,
    template_description: String?,
    template_type: String,
    template_unit: String?,
    template_icon: String?,
    template_is_required: Long,
    template_name_alias: String,
    attribute_type: String,
    unit: String?,
    description: String?,
  ) -> T): Query<T> = GetItemAttributeByIdQuery(attributeId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12)!!,
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18),
      cursor.getString(19)
    )
  }

  /**
   * Packs the twenty columns, aliases included, into a GetItemAttributeById row.
   */
  public fun getItemAttributeById(attributeId: String): Query<GetItemAttributeById> =
      getItemAttributeById(attributeId) { id, attribute_id, item_id, attribute_template_id, value_,
      is_active, archived, archived_at, created_at, updated_at, template_name, template_description,
      template_type, template_unit, template_icon, template_is_required, template_name_alias,
      attribute_type, unit, description ->
    GetItemAttributeById(
      id,
      attribute_id,
      item_id,
      attribute_template_id,
      value_,
      is_active,
      archived,
      archived_at,
      created_at,
      updated_at,
      template_name,
      template_description,
      template_type,
      template_unit,
      template_icon,
      template_is_required,
      template_name_alias,
      attribute_type,
      unit,
      description
    )
  }

  /**
   * Lists an item's attributes that are both unarchived and active: a row with is_active 0 is left
   * out even when archived is 0. Cursor positions match getItemAttributeById, including the four
   * alias columns at 16 to 19.
   */
  public fun <T : Any> getItemAttributesByItemId(itemId: String, mapper: (
    id: Long,
    attribute_id: String,
    item_id: String,
    attribute_template_id: String,
    value: String,
    is_active: Long,
    archived: Long,
    archived_at: Long?,
    created_at: Long,
    updated_at: Long,
    template_name: String,
    template_description: String?,
    template_type: String,
    template_unit: String?,
    template_icon: String?,
    template_is_required: Long,
    template_name_alias: String,
    attribute_type: String,
    unit: String?,
    description: String?,
  ) -> T): Query<T> = GetItemAttributesByItemIdQuery(itemId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12)!!,
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15)!!,
      cursor.getString(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18),
      cursor.getString(19)
    )
  }

  /**
   * Packs the twenty columns into a GetItemAttributesByItemId row.
   */
  public fun getItemAttributesByItemId(itemId: String): Query<GetItemAttributesByItemId> =
      getItemAttributesByItemId(itemId) { id, attribute_id, item_id, attribute_template_id, value_,
      is_active, archived, archived_at, created_at, updated_at, template_name, template_description,
      template_type, template_unit, template_icon, template_is_required, template_name_alias,
      attribute_type, unit, description ->
    GetItemAttributesByItemId(
      id,
      attribute_id,
      item_id,
      attribute_template_id,
      value_,
      is_active,
      archived,
      archived_at,
      created_at,
      updated_at,
      template_name,
      template_description,
      template_type,
      template_unit,
      template_icon,
      template_is_required,
      template_name_alias,
      attribute_type,
      unit,
      description
    )
  }

  /**
   * Writes every column except id. Because of INSERT OR REPLACE, a new row that breaks a
   * uniqueness constraint on the table makes SQLite delete the clashing row and insert this one,
   * so the call works as an upsert instead of failing.
   */
  public fun insertItemAttribute(
    attribute_id: String,
    item_id: String,
    attribute_template_id: String,
    value: String,
    is_active: Long,
    archived: Long,
    archived_at: Long?,
    created_at: Long,
    updated_at: Long,
    template_name: String,
    template_description: String?,
    template_type: String,
    template_unit: String?,
    template_icon: String?,
    template_is_required: Long,
  ): QueryResult<Long> {
    // The trailing 15 is the parameter count and must equal both the number of ? placeholders and
    // the number of bind calls.
    val result = driver.execute(2006270055, """
        |INSERT OR REPLACE INTO ItemAttribute (
        |    attribute_id,
        |    item_id,
        |    attribute_template_id,
        |    value,
        |    is_active,
        |    archived,
        |    archived_at,
        |    created_at,
        |    updated_at,
        |    template_name,
        |    template_description,
        |    template_type,
        |    template_unit,
        |    template_icon,
        |    template_is_required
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
        |    ?,
        |    ?,
        |    ?
        |)
        """.trimMargin(), 15) {
          // Bind positions are zero-based and follow the column list. Swapping two calls of the
          // same type would store values in the wrong columns without any error.
          bindString(0, attribute_id)
          bindString(1, item_id)
          bindString(2, attribute_template_id)
          bindString(3, value)
          bindLong(4, is_active)
          bindLong(5, archived)
          // archived_at is nullable; a null here binds SQL NULL, and the same holds for the
          // nullable template text fields below.
          bindLong(6, archived_at)
          bindLong(7, created_at)
          bindLong(8, updated_at)
          bindString(9, template_name)
          bindString(10, template_description)
          bindString(11, template_type)
          bindString(12, template_unit)
          bindString(13, template_icon)
          bindLong(14, template_is_required)
        }
    // Runs after the statement, so listeners on ItemAttribute re-query the new state; without it,
    // live reads would keep showing old rows.
    notifyQueries(2006270055) { emit ->
      emit("ItemAttribute")
    }
    // Carries the affected-row count reported by the driver.
    return result
  }

  /**
   * Deletes every row for the item, archived or not. This differs from setting archived through
   * updateItemAttribute, which only hides rows from the reads.
   */
  public fun deleteItemAttributesByItemId(itemId: String): QueryResult<Long> {
    val result = driver.execute(-1495544509, """DELETE FROM ItemAttribute WHERE item_id = ?""", 1) {
          bindString(0, itemId)
        }
    notifyQueries(-1495544509) { emit ->
      emit("ItemAttribute")
    }
    return result
  }

  /**
   * Changes value, activity and archive state for rows with the given attribute_id. archived 1
   * hides a row from all three reads without deleting it, and archived 0 shows it again.
   * archived_at is written exactly as given, null included, and nothing here ties it to the
   * archived flag.
   */
  public fun updateItemAttribute(
    value: String,
    is_active: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    attributeId: String,
  ): QueryResult<Long> {
    val result = driver.execute(-600693673, """
        |UPDATE ItemAttribute
        |SET value = ?,
        |    is_active = ?,
        |    updated_at = ?,
        |    archived = ?,
        |    archived_at = ?
        |WHERE attribute_id = ?
        """.trimMargin(), 6) {
          // Parameter order equals placeholder order, with attributeId bound last for the WHERE
          // clause.
          bindString(0, value)
          bindLong(1, is_active)
          bindLong(2, updated_at)
          bindLong(3, archived)
          bindLong(4, archived_at)
          bindString(5, attributeId)
        }
    notifyQueries(-600693673) { emit ->
      emit("ItemAttribute")
    }
    return result
  }

  /**
   * Overwrites the copied template fields for one attribute with values supplied by the caller.
   * template_type is left untouched; among the updates, only applyTemplateToAllItemAttributes
   * rewrites it.
   */
  public fun updateItemAttributeSnapshotFields(
    template_name: String,
    template_description: String?,
    template_unit: String?,
    template_icon: String?,
    template_is_required: Long,
    updated_at: Long,
    attributeId: String,
  ): QueryResult<Long> {
    val result = driver.execute(1072818644, """
        |UPDATE ItemAttribute
        |SET template_name = ?,
        |    template_description = ?,
        |    template_unit = ?,
        |    template_icon = ?,
        |    template_is_required = ?,
        |    updated_at = ?
        |WHERE attribute_id = ?
        """.trimMargin(), 7) {
          // Nullable text fields bind NULL when null is passed, clearing the stored copy.
          bindString(0, template_name)
          bindString(1, template_description)
          bindString(2, template_unit)
          bindString(3, template_icon)
          bindLong(4, template_is_required)
          bindLong(5, updated_at)
          bindString(6, attributeId)
        }
    notifyQueries(1072818644) { emit ->
      emit("ItemAttribute")
    }
    return result
  }

  /**
   * Copies current AttributeTemplate values into every ItemAttribute row whose
   * attribute_template_id equals templateId, archived rows included. Each column has its own
   * correlated subquery keyed on the row's attribute_template_id, which the WHERE fixes to
   * templateId, so all matched rows get the same six values. updated_at comes from the database
   * clock as Unix seconds rather than from the caller.
   */
  public fun applyTemplateToAllItemAttributes(templateId: String): QueryResult<Long> {
    val result = driver.execute(569373681, """
        |UPDATE ItemAttribute
        |SET
        |    template_name      = (SELECT at.name FROM AttributeTemplate at WHERE at.template_id = ItemAttribute.attribute_template_id),
        |    template_description = (SELECT at.description FROM AttributeTemplate at WHERE at.template_id = ItemAttribute.attribute_template_id),
        |    template_type      = (SELECT at.attribute_type FROM AttributeTemplate at WHERE at.template_id = ItemAttribute.attribute_template_id),
        |    template_unit      = (SELECT at.unit FROM AttributeTemplate at WHERE at.template_id = ItemAttribute.attribute_template_id),
        |    template_icon      = (SELECT at.attribute_icon FROM AttributeTemplate at WHERE at.template_id = ItemAttribute.attribute_template_id),
        |    template_is_required = (SELECT at.is_required FROM AttributeTemplate at WHERE at.template_id = ItemAttribute.attribute_template_id),
        |    updated_at = strftime('%s','now')
        |WHERE attribute_template_id = ?
        """.trimMargin(), 1) {
          // This single value only picks which rows change; the subqueries take their key from
          // each row itself.
          bindString(0, templateId)
        }
    // Emits the same table key as the other writes, so both query classes below refresh after a
    // template is applied.
    notifyQueries(569373681) { emit ->
      emit("ItemAttribute")
    }
    return result
  }

  /**
   * Keeps attributeId, so every re-run after an ItemAttribute change binds the same id. Listeners
   * are registered with the driver under the table name that every write in this class passes to
   * notifyQueries.
   */
  public inner class GetItemAttributeByIdQuery<out T : Any>(
    public val attributeId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ItemAttribute", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ItemAttribute", listener = listener)
    }

    /**
     * Runs on every execution of the query, including each refresh triggered by a listener; the
     * trailing 1 matches the single ? placeholder.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1839943822, """
    |SELECT
    |    ia.id, ia.attribute_id, ia.item_id, ia.attribute_template_id, ia.value, ia.is_active, ia.archived, ia.archived_at, ia.created_at, ia.updated_at, ia.template_name, ia.template_description, ia.template_type, ia.template_unit, ia.template_icon, ia.template_is_required,
    |    ia.template_name AS template_name,
    |    ia.template_type AS attribute_type,
    |    ia.template_unit AS unit,
    |    ia.template_description AS description
    |FROM ItemAttribute ia
    |WHERE ia.attribute_id = ?
    |  AND ia.archived = 0
    """.trimMargin(), mapper, 1) {
      bindString(0, attributeId)
    }

    /**
     * Gives a readable file-and-query label when the query object is printed.
     */
    override fun toString(): String = "item_attribute.sq:getItemAttributeById"
  }

  /**
   * Built like GetItemAttributeByIdQuery but keyed by itemId, with is_active = 1 added to the
   * filter.
   */
  public inner class GetItemAttributesByItemIdQuery<out T : Any>(
    public val itemId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ItemAttribute", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ItemAttribute", listener = listener)
    }

    /**
     * Repeats the by-id column list, so cursor positions 0 to 19 line up with the mapper in
     * getItemAttributesByItemId.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1365644996, """
    |SELECT
    |    ia.id, ia.attribute_id, ia.item_id, ia.attribute_template_id, ia.value, ia.is_active, ia.archived, ia.archived_at, ia.created_at, ia.updated_at, ia.template_name, ia.template_description, ia.template_type, ia.template_unit, ia.template_icon, ia.template_is_required,
    |    ia.template_name AS template_name,
    |    ia.template_type AS attribute_type,
    |    ia.template_unit AS unit,
    |    ia.template_description AS description
    |FROM ItemAttribute ia
    |WHERE ia.item_id = ?
    |  AND ia.archived = 0
    |  AND ia.is_active = 1
    """.trimMargin(), mapper, 1) {
      // Binds the stored itemId again each time the query runs, so a refresh always reads the same
      // item.
      bindString(0, itemId)
    }

    /**
     * Gives a readable file-and-query label when the query object is printed.
     */
    override fun toString(): String = "item_attribute.sq:getItemAttributesByItemId"
  }
}
