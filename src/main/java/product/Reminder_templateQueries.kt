/*
 * Handles the ReminderTemplate table: a list of all templates, a lookup by template_id, and an
 * insert that replaces on template_id. Both reads are Query objects tied to the ReminderTemplate
 * table, so the insert's notifyQueries makes them re-run. Each read has a mapper form and a
 * ReminderTemplate-building form, and both forms share one column order.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class Reminder_templateQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * reminder_type (2), is_default (4), default_value (5) and description (6) may be NULL and
   * arrive as null. id, template_id, name and both timestamps use !!, so a NULL there throws when
   * the row is mapped.
   */
  public fun <T : Any> getAllReminderTemplates(mapper: (
    id: Long,
    template_id: String,
    reminder_type: Long?,
    name: String,
    is_default: Long?,
    default_value: String?,
    description: String?,
    created_at: Long,
    updated_at: Long,
  ) -> T): Query<T> = Query(1692345159, arrayOf("ReminderTemplate"), driver,
      "reminder_template.sq", "getAllReminderTemplates",
      "SELECT ReminderTemplate.id, ReminderTemplate.template_id, ReminderTemplate.reminder_type, ReminderTemplate.name, ReminderTemplate.is_default, ReminderTemplate.default_value, ReminderTemplate.description, ReminderTemplate.created_at, ReminderTemplate.updated_at FROM ReminderTemplate") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)!!
    )
  }

  /**
   * The lambda arguments go to ReminderTemplate in column order, so the constructor and the SELECT
   * list must stay in step.
   */
  public fun getAllReminderTemplates(): Query<ReminderTemplate> = getAllReminderTemplates { id,
      template_id, reminder_type, name, is_default, default_value, description, created_at,
      updated_at ->
    ReminderTemplate(
      id,
      template_id,
      reminder_type,
      name,
      is_default,
      default_value,
      description,
      created_at,
      updated_at
    )
  }

  /**
   * Binds templateId through GetReminderTemplateByIdQuery. Since template_id is UNIQUE, this
   * yields at most one row.
   */
  public fun <T : Any> getReminderTemplateById(templateId: String, mapper: (
    id: Long,
    template_id: String,
    reminder_type: Long?,
    name: String,
    is_default: Long?,
    default_value: String?,
    description: String?,
    created_at: Long,
    updated_at: Long,
  ) -> T): Query<T> = GetReminderTemplateByIdQuery(templateId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)!!
    )
  }

  public fun getReminderTemplateById(templateId: String): Query<ReminderTemplate> =
      getReminderTemplateById(templateId) { id, template_id, reminder_type, name, is_default,
      default_value, description, created_at, updated_at ->
    ReminderTemplate(
      id,
      template_id,
      reminder_type,
      name,
      is_default,
      default_value,
      description,
      created_at,
      updated_at
    )
  }

  public fun insertReminderTemplate(
    template_id: String,
    reminder_type: Long?,
    name: String,
    is_default: Long?,
    default_value: String?,
    description: String?,
    created_at: Long,
    updated_at: Long,
  ): QueryResult<Long> {
    // template_id is UNIQUE, so inserting an existing template replaces the old row.
    val result = driver.execute(-1082036486, """
        |INSERT OR REPLACE INTO ReminderTemplate (template_id, reminder_type, name, is_default, default_value, description, created_at, updated_at)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          // The nullable Longs reminder_type and is_default are bound as SQL NULL when null, and
          // so are default_value and description.
          bindString(0, template_id)
          bindLong(1, reminder_type)
          bindString(2, name)
          bindLong(3, is_default)
          bindString(4, default_value)
          bindString(5, description)
          bindLong(6, created_at)
          bindLong(7, updated_at)
        }
    // Lets both read queries re-run after the write. Inside a transaction, the notice waits until
    // the transaction ends.
    notifyQueries(-1082036486) { emit ->
      emit("ReminderTemplate")
    }
    return result
  }

  /**
   * Keeps templateId for every re-execution, and as an inner class it reaches the outer driver.
   */
  public inner class GetReminderTemplateByIdQuery<out T : Any>(
    public val templateId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Only changes to ReminderTemplate wake this query.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ReminderTemplate", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ReminderTemplate", listener = listener)
    }

    /**
     * Binds one parameter, the template id, at index 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2088520959,
        "SELECT ReminderTemplate.id, ReminderTemplate.template_id, ReminderTemplate.reminder_type, ReminderTemplate.name, ReminderTemplate.is_default, ReminderTemplate.default_value, ReminderTemplate.description, ReminderTemplate.created_at, ReminderTemplate.updated_at FROM ReminderTemplate WHERE template_id = ?",
        mapper, 1) {
      bindString(0, templateId)
    }

    override fun toString(): String = "reminder_template.sq:getReminderTemplateById"
  }
}
