/*
 * Reads and writes the AttributeTemplate table through the shared SqlDriver. The two reads return
 * Query objects, which run their SELECT only when executed and re-run for their listeners when the
 * table changes. The two writes run at once and then call notifyQueries so those listeners hear of
 * the change. Each read comes in two forms: one takes a mapper over the eleven columns, and the
 * other passes a mapper that builds AttributeTemplate. TransacterImpl supplies the transaction and
 * notification handling, so a write made inside a transaction notifies only when that transaction
 * ends.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class Item_attribute_templateQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The mapper reads the cursor by index 0-10, in the order of the SELECT list. Columns 5 to 7
   * (default_value, unit, attribute_icon) may be NULL and pass through as null. The rest use !!,
   * so a NULL in any of them throws NullPointerException when the row is mapped. The query listens
   * on the AttributeTemplate table.
   */
  public fun <T : Any> getAllAttributeTemplates(mapper: (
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
  ) -> T): Query<T> = Query(-1033947553, arrayOf("AttributeTemplate"), driver,
      "item_attribute_template.sq", "getAllAttributeTemplates",
      "SELECT AttributeTemplate.id, AttributeTemplate.template_id, AttributeTemplate.name, AttributeTemplate.description, AttributeTemplate.attribute_type, AttributeTemplate.default_value, AttributeTemplate.unit, AttributeTemplate.attribute_icon, AttributeTemplate.is_required, AttributeTemplate.created_at, AttributeTemplate.updated_at FROM AttributeTemplate") { cursor ->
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

  /**
   * Passes a mapper whose lambda arguments line up one to one with the AttributeTemplate
   * constructor, so the data class, this lambda and the SELECT list share one column order.
   */
  public fun getAllAttributeTemplates(): Query<AttributeTemplate> = getAllAttributeTemplates { id,
      template_id, name, description, attribute_type, default_value, unit, attribute_icon,
      is_required, created_at, updated_at ->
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
   * Uses the same column mapping as getAllAttributeTemplates, but wraps it in
   * GetAttributeTemplateByIdQuery so templateId is bound as a parameter. Because template_id is
   * UNIQUE, the result has zero or one row.
   */
  public fun <T : Any> getAttributeTemplateById(templateId: String, mapper: (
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
  ) -> T): Query<T> = GetAttributeTemplateByIdQuery(templateId) { cursor ->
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

  public fun getAttributeTemplateById(templateId: String): Query<AttributeTemplate> =
      getAttributeTemplateById(templateId) { id, template_id, name, description, attribute_type,
      default_value, unit, attribute_icon, is_required, created_at, updated_at ->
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

  public fun insertAttributeTemplate(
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
  ): QueryResult<Long> {
    // template_id is UNIQUE, so inserting an existing template replaces the old row.
    val result = driver.execute(1861855750, """
        |INSERT OR REPLACE INTO AttributeTemplate (template_id, name, description, attribute_type, default_value, unit, attribute_icon, is_required, created_at, updated_at)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 10) {
          // Binder indexes are 0-based and follow the INSERT column list. A null default_value,
          // unit or attribute_icon is stored as SQL NULL.
          bindString(0, template_id)
          bindString(1, name)
          bindString(2, description)
          bindString(3, attribute_type)
          bindString(4, default_value)
          bindString(5, unit)
          bindString(6, attribute_icon)
          bindLong(7, is_required)
          bindLong(8, created_at)
          bindLong(9, updated_at)
        }
    // Runs after the write so the getAllAttributeTemplates and GetAttributeTemplateByIdQuery
    // queries listening on AttributeTemplate re-execute. The same number given to execute
    // identifies the statement here.
    notifyQueries(1861855750) { emit ->
      emit("AttributeTemplate")
    }
    // The driver's result holds the count of changed rows. REPLACE removes the clashing row first,
    // so the stored row takes created_at from this call, and id is not in the column list, so
    // SQLite assigns it.
    return result
  }

  /**
   * Overwrites every column but template_id, id and created_at.
   */
  public fun updateAttributeTemplate(
    name: String,
    description: String,
    attributeType: String,
    defaultValue: String?,
    unit: String?,
    attributeIcon: String?,
    isRequired: Long,
    updatedAt: Long,
    templateId: String,
  ): QueryResult<Long> {
    // templateId is bound last (index 8) because its placeholder sits in the WHERE clause after
    // the eight SET values. If no row has that template_id, nothing changes and the result is 0.
    val result = driver.execute(-1314712074, """
        |UPDATE AttributeTemplate
        |SET name = ?,
        |    description = ?,
        |    attribute_type = ?,
        |    default_value = ?,
        |    unit = ?,
        |    attribute_icon = ?,
        |    is_required = ?,
        |    updated_at = ?
        |WHERE template_id = ?
        """.trimMargin(), 9) {
          bindString(0, name)
          bindString(1, description)
          bindString(2, attributeType)
          bindString(3, defaultValue)
          bindString(4, unit)
          bindString(5, attributeIcon)
          bindLong(6, isRequired)
          bindLong(7, updatedAt)
          bindString(8, templateId)
        }
    // Fires even when no row matched, so listeners re-query either way.
    notifyQueries(-1314712074) { emit ->
      emit("AttributeTemplate")
    }
    return result
  }

  /**
   * An inner class, so it can reach the enclosing driver. It keeps templateId and binds it on
   * every run, so each re-execution after a change looks up the same id.
   */
  public inner class GetAttributeTemplateByIdQuery<out T : Any>(
    public val templateId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on the AttributeTemplate table only, which is the key both writes above emit.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AttributeTemplate", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AttributeTemplate", listener = listener)
    }

    /**
     * Takes a single parameter (the trailing 1). The mapper from getAttributeTemplateById reads
     * the cursor in this SELECT's column order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-872602871,
        "SELECT AttributeTemplate.id, AttributeTemplate.template_id, AttributeTemplate.name, AttributeTemplate.description, AttributeTemplate.attribute_type, AttributeTemplate.default_value, AttributeTemplate.unit, AttributeTemplate.attribute_icon, AttributeTemplate.is_required, AttributeTemplate.created_at, AttributeTemplate.updated_at FROM AttributeTemplate WHERE template_id = ?",
        mapper, 1) {
      bindString(0, templateId)
    }

    /**
     * Returns the query's label, in source-file:name form.
     */
    override fun toString(): String = "item_attribute_template.sq:getAttributeTemplateById"
  }
}
