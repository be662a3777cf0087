/*
 * Reads the attribute templates attached to one item type. The query joins AttributeTemplate with
 * ItemTypeAttribute, keeps links whose archived flag is 0, and maps each row by column index,
 * either into a caller's mapper or into AttributeTemplate. This class has no writes, so it only
 * listens for changes made to either table through other queries.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class Item_type_attributeQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns 5-7 may be NULL, and the rest use !!. A template linked to the type by two active rows
   * comes back twice, since the JOIN yields one row per link.
   */
  public fun <T : Any> getAttributeTemplatesForItemType(itemTypeId: Long, mapper: (
    id: Long,
    template_id: String,
    name: String,
    description: String,
    attribute_type: String,
    default_value: String?,
    unit: String?,
    attribute_icon: String?,
    is_required: Long,
    created_at: Long,
    updated_at: Long,
  ) -> T): Query<T> = GetAttributeTemplatesForItemTypeQuery(itemTypeId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!
    )
  }

  public fun getAttributeTemplatesForItemType(itemTypeId: Long): Query<AttributeTemplate> =
      getAttributeTemplatesForItemType(itemTypeId) { id, template_id, name, description,
      attribute_type, default_value, unit, attribute_icon, is_required, created_at, updated_at ->
    AttributeTemplate(
      id,
      template_id,
      name,
      description,
      attribute_type,
      default_value,
      unit,
      attribute_icon,
      is_required,
      created_at,
      updated_at
    )
  }

  /**
   * Templates linked to the type by an active (not archived) ItemTypeAttribute row.
   */
  public inner class GetAttributeTemplatesForItemTypeQuery<out T : Any>(
    public val itemTypeId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on both joined tables, because a new template, an edited one or a newly archived
     * link can each change the result.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AttributeTemplate", "ItemTypeAttribute", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AttributeTemplate", "ItemTypeAttribute", listener = listener)
    }

    /**
     * The at. and ita. aliases keep the two tables' shared column names apart. The SELECT list
     * order fixes the cursor indexes the mapper reads.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1222396780,
        """
        |SELECT at.id, at.template_id, at.name, at.description, at.attribute_type, at.default_value, at.unit, at.attribute_icon, at.is_required, at.created_at, at.updated_at
        |FROM AttributeTemplate at
        |JOIN ItemTypeAttribute ita ON at.template_id = ita.attribute_template_id
        |WHERE ita.item_type_id = ? AND ita.archived = 0
        """.trimMargin(), mapper, 1) {
      bindLong(0, itemTypeId)
    }

    override fun toString(): String = "item_type_attribute.sq:getAttributeTemplatesForItemType"
  }
}
