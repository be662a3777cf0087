/*
 * Runs the SQL for ReminderSetting rows through a SqlDriver. Reads come back as Query objects, and
 * writes run at once and return the driver's affected-row count. Each read has two overloads: a
 * generic one that hands the columns of each cursor row, by position, to a caller's mapper, and a
 * plain one that passes that mapper a row class constructor. Reads with parameters or joins use
 * the inner query classes, which keep the bound argument, run their SQL on execute and register
 * listeners on each table they read. Every write calls notifyQueries with the ReminderSetting
 * table after its statement, so queries listening on that table learn of the change.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl so callers can group these writes in a transaction and so notifyQueries
 * is available. driver is the shared connection that every method and inner query class uses.
 */
public class Reminder_settingQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Builds a query over all ReminderSetting rows with no filter and no order clause, so row order
   * is whatever the database returns. This Query factory takes the table list, so its listeners
   * attach to ReminderSetting alone and rerun after any write in this class.
   */
  public fun <T : Any> getAllReminderSettings(mapper: (
    id: Long,
    reminder_set_id: String,
    item_id: String,
    item_attribute_id: String?,
    reminder_template_id: String,
    is_enabled: Long,
    custom_value: String?,
    reminder_hour: Long?,
    reminder_minute: Long?,
    reminder_days: String?,
    trigger_condition_type: Long?,
    trigger_field: String?,
    trigger_operator: String?,
    trigger_threshold: String?,
    calendar_event_ids: String?,
    last_triggered_at: Long?,
    next_trigger_at: Long?,
    created_at: Long,
    updated_at: Long,
  ) -> T): Query<T> = Query(-503662436, arrayOf("ReminderSetting"), driver, "reminder_setting.sq",
      "getAllReminderSettings",
      "SELECT ReminderSetting.id, ReminderSetting.reminder_set_id, ReminderSetting.item_id, ReminderSetting.item_attribute_id, ReminderSetting.reminder_template_id, ReminderSetting.is_enabled, ReminderSetting.custom_value, ReminderSetting.reminder_hour, ReminderSetting.reminder_minute, ReminderSetting.reminder_days, ReminderSetting.trigger_condition_type, ReminderSetting.trigger_field, ReminderSetting.trigger_operator, ReminderSetting.trigger_threshold, ReminderSetting.calendar_event_ids, ReminderSetting.last_triggered_at, ReminderSetting.next_trigger_at, ReminderSetting.created_at, ReminderSetting.updated_at FROM ReminderSetting") {
      // Reads columns 0 to 18 in SELECT order. A read marked !! throws NullPointerException if the
      // database returns NULL there, so only columns that are non-null in the mapper type carry
      // it. Reordering the SELECT without reordering these reads would pass values to the wrong
      // parameters.
      cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getLong(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15),
      cursor.getLong(16),
      cursor.getLong(17)!!,
      cursor.getLong(18)!!
    )
  }

  /**
   * Passes a lambda that puts the 19 values into ReminderSetting in the same order, so the result
   * type is fixed and the caller supplies no mapper.
   */
  public fun getAllReminderSettings(): Query<ReminderSetting> = getAllReminderSettings { id,
      reminder_set_id, item_id, item_attribute_id, reminder_template_id, is_enabled, custom_value,
      reminder_hour, reminder_minute, reminder_days, trigger_condition_type, trigger_field,
      trigger_operator, trigger_threshold, calendar_event_ids, last_triggered_at, next_trigger_at,
      created_at, updated_at ->
    ReminderSetting(
      id,
      reminder_set_id,
      item_id,
      item_attribute_id,
      reminder_template_id,
      is_enabled,
      custom_value,
      reminder_hour,
      reminder_minute,
      reminder_days,
      trigger_condition_type,
      trigger_field,
      trigger_operator,
      trigger_threshold,
      calendar_event_ids,
      last_triggered_at,
      next_trigger_at,
      created_at,
      updated_at
    )
  }

  /**
   * Returns the settings of one item joined to their template, adding the template's name,
   * reminder_type and default_value as columns 19 to 21. Because the join is inner, a setting
   * whose reminder_template_id matches no ReminderTemplate row is left out, and an item with no
   * settings yields zero rows.
   */
  public fun <T : Any> getReminderSettingsByItemId(itemId: String, mapper: (
    id: Long,
    reminder_set_id: String,
    item_id: String,
    item_attribute_id: String?,
    reminder_template_id: String,
    is_enabled: Long,
    custom_value: String?,
    reminder_hour: Long?,
    reminder_minute: Long?,
    reminder_days: String?,
    trigger_condition_type: Long?,
    trigger_field: String?,
    trigger_operator: String?,
    trigger_threshold: String?,
    calendar_event_ids: String?,
    last_triggered_at: Long?,
    next_trigger_at: Long?,
    created_at: Long,
    updated_at: Long,
    template_name: String,
    reminder_type: Long?,
    default_value: String?,
  ) -> T): Query<T> = GetReminderSettingsByItemIdQuery(itemId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getLong(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15),
      cursor.getLong(16),
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getString(19)!!,
      cursor.getLong(20),
      cursor.getString(21)
    )
  }

  /**
   * Wraps each joined row in GetReminderSettingsByItemId. template_name is read with !!, while
   * reminder_type and default_value may be null.
   */
  public fun getReminderSettingsByItemId(itemId: String): Query<GetReminderSettingsByItemId> =
      getReminderSettingsByItemId(itemId) { id, reminder_set_id, item_id, item_attribute_id,
      reminder_template_id, is_enabled, custom_value, reminder_hour, reminder_minute, reminder_days,
      trigger_condition_type, trigger_field, trigger_operator, trigger_threshold, calendar_event_ids,
      last_triggered_at, next_trigger_at, created_at, updated_at, template_name, reminder_type,
      default_value ->
    GetReminderSettingsByItemId(
      id,
      reminder_set_id,
      item_id,
      item_attribute_id,
      reminder_template_id,
      is_enabled,
      custom_value,
      reminder_hour,
      reminder_minute,
      reminder_days,
      trigger_condition_type,
      trigger_field,
      trigger_operator,
      trigger_threshold,
      calendar_event_ids,
      last_triggered_at,
      next_trigger_at,
      created_at,
      updated_at,
      template_name,
      reminder_type,
      default_value
    )
  }

  /**
   * Looks up settings by reminder_set_id rather than by the numeric id column, with the same
   * template join and column layout as the item lookup. Nothing in this SQL limits the result to
   * one row, so callers that want a single row pick it from the Query.
   */
  public fun <T : Any> getReminderSettingById(setId: String, mapper: (
    id: Long,
    reminder_set_id: String,
    item_id: String,
    item_attribute_id: String?,
    reminder_template_id: String,
    is_enabled: Long,
    custom_value: String?,
    reminder_hour: Long?,
    reminder_minute: Long?,
    reminder_days: String?,
    trigger_condition_type: Long?,
    trigger_field: String?,
    trigger_operator: String?,
    trigger_threshold: String?,
    calendar_event_ids: String?,
    last_triggered_at: Long?,
    next_trigger_at: Long?,
    created_at: Long,
    updated_at: Long,
    template_name: String,
    reminder_type: Long?,
    default_value: String?,
  ) -> T): Query<T> = GetReminderSettingByIdQuery(setId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getLong(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15),
      cursor.getLong(16),
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getString(19)!!,
      cursor.getLong(20),
      cursor.getString(21)
    )
  }

  /**
   * Builds GetReminderSettingById from the 22 joined columns. Zero rows means either the
   * reminder_set_id is unknown or its template row is missing, because the join drops unmatched
   * settings.
   */
  public fun getReminderSettingById(setId: String): Query<GetReminderSettingById> =
      getReminderSettingById(setId) { id, reminder_set_id, item_id, item_attribute_id,
      reminder_template_id, is_enabled, custom_value, reminder_hour, reminder_minute, reminder_days,
      trigger_condition_type, trigger_field, trigger_operator, trigger_threshold, calendar_event_ids,
      last_triggered_at, next_trigger_at, created_at, updated_at, template_name, reminder_type,
      default_value ->
    GetReminderSettingById(
      id,
      reminder_set_id,
      item_id,
      item_attribute_id,
      reminder_template_id,
      is_enabled,
      custom_value,
      reminder_hour,
      reminder_minute,
      reminder_days,
      trigger_condition_type,
      trigger_field,
      trigger_operator,
      trigger_threshold,
      calendar_event_ids,
      last_triggered_at,
      next_trigger_at,
      created_at,
      updated_at,
      template_name,
      reminder_type,
      default_value
    )
  }

  /**
   * Get reminders that should be triggered (are enabled, have a next_trigger_at, and the item is not archived)
   */
  public fun <T : Any> getRemindersToTrigger(currentTime: Long?, mapper: (
    id: Long,
    reminder_set_id: String,
    item_id: String,
    item_attribute_id: String?,
    reminder_template_id: String,
    is_enabled: Long,
    custom_value: String?,
    reminder_hour: Long?,
    reminder_minute: Long?,
    reminder_days: String?,
    trigger_condition_type: Long?,
    trigger_field: String?,
    trigger_operator: String?,
    trigger_threshold: String?,
    calendar_event_ids: String?,
    last_triggered_at: Long?,
    next_trigger_at: Long,
    created_at: Long,
    updated_at: Long,
    template_name: String,
    reminder_type: Long?,
    item_name: String,
  ) -> T): Query<T> = GetRemindersToTriggerQuery(currentTime) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getLong(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15),
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getString(19)!!,
      cursor.getLong(20),
      cursor.getString(21)!!
    )
  }

  /**
   * Feeds the 22 columns into GetRemindersToTrigger, whose next_trigger_at is non-null and whose
   * last column is the item's name instead of the template's default value. A null currentTime is
   * bound as NULL, and next_trigger_at <= NULL is never true in SQL, so that call returns no rows.
   */
  public fun getRemindersToTrigger(currentTime: Long?): Query<GetRemindersToTrigger> =
      getRemindersToTrigger(currentTime) { id, reminder_set_id, item_id, item_attribute_id,
      reminder_template_id, is_enabled, custom_value, reminder_hour, reminder_minute, reminder_days,
      trigger_condition_type, trigger_field, trigger_operator, trigger_threshold, calendar_event_ids,
      last_triggered_at, next_trigger_at, created_at, updated_at, template_name, reminder_type,
      item_name ->
    GetRemindersToTrigger(
      id,
      reminder_set_id,
      item_id,
      item_attribute_id,
      reminder_template_id,
      is_enabled,
      custom_value,
      reminder_hour,
      reminder_minute,
      reminder_days,
      trigger_condition_type,
      trigger_field,
      trigger_operator,
      trigger_threshold,
      calendar_event_ids,
      last_triggered_at,
      next_trigger_at,
      created_at,
      updated_at,
      template_name,
      reminder_type,
      item_name
    )
  }

  /**
   * Finds settings whose calendar_event_ids text contains calendarEventId, returning plain
   * ReminderSetting columns with no join. The LIKE test runs on the stored text as a whole, so the
   * column's format, such as how several ids are separated, decides which rows match.
   */
  public fun <T : Any> getReminderSettingByCalendarEventId(calendarEventId: String, mapper: (
    id: Long,
    reminder_set_id: String,
    item_id: String,
    item_attribute_id: String?,
    reminder_template_id: String,
    is_enabled: Long,
    custom_value: String?,
    reminder_hour: Long?,
    reminder_minute: Long?,
    reminder_days: String?,
    trigger_condition_type: Long?,
    trigger_field: String?,
    trigger_operator: String?,
    trigger_threshold: String?,
    calendar_event_ids: String?,
    last_triggered_at: Long?,
    next_trigger_at: Long?,
    created_at: Long,
    updated_at: Long,
  ) -> T): Query<T> = GetReminderSettingByCalendarEventIdQuery(calendarEventId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getLong(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getLong(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15),
      cursor.getLong(16),
      cursor.getLong(17)!!,
      cursor.getLong(18)!!
    )
  }

  /**
   * Maps the 19 columns straight into ReminderSetting, the same row type getAllReminderSettings
   * returns, because no template or item columns are joined in.
   */
  public fun getReminderSettingByCalendarEventId(calendarEventId: String): Query<ReminderSetting> =
      getReminderSettingByCalendarEventId(calendarEventId) { id, reminder_set_id, item_id,
      item_attribute_id, reminder_template_id, is_enabled, custom_value, reminder_hour,
      reminder_minute, reminder_days, trigger_condition_type, trigger_field, trigger_operator,
      trigger_threshold, calendar_event_ids, last_triggered_at, next_trigger_at, created_at,
      updated_at ->
    ReminderSetting(
      id,
      reminder_set_id,
      item_id,
      item_attribute_id,
      reminder_template_id,
      is_enabled,
      custom_value,
      reminder_hour,
      reminder_minute,
      reminder_days,
      trigger_condition_type,
      trigger_field,
      trigger_operator,
      trigger_threshold,
      calendar_event_ids,
      last_triggered_at,
      next_trigger_at,
      created_at,
      updated_at
    )
  }

  /**
   * Writes a new row, or replaces one, from 18 values. id is not in the column list, so its value
   * comes from the table definition rather than from the caller.
   */
  public fun insertReminderSetting(
    reminder_set_id: String,
    item_id: String,
    item_attribute_id: String?,
    reminder_template_id: String,
    is_enabled: Long,
    custom_value: String?,
    reminder_hour: Long?,
    reminder_minute: Long?,
    reminder_days: String?,
    trigger_condition_type: Long?,
    trigger_field: String?,
    trigger_operator: String?,
    trigger_threshold: String?,
    calendar_event_ids: String?,
    last_triggered_at: Long?,
    next_trigger_at: Long?,
    created_at: Long,
    updated_at: Long,
  ): QueryResult<Long> {
    // INSERT OR REPLACE deletes any existing row the new one would clash with on a UNIQUE or
    // PRIMARY KEY constraint and then inserts, so a replace also rewrites created_at with the
    // value passed here. The final 18 tells the driver how many parameters to expect and must
    // equal the number of ? marks.
    val result = driver.execute(-2005983063, """
        |INSERT OR REPLACE INTO ReminderSetting (
        |    reminder_set_id,
        |    item_id,
        |    item_attribute_id,
        |    reminder_template_id,
        |    is_enabled,
        |    custom_value,
        |    reminder_hour,
        |    reminder_minute,
        |    reminder_days,
        |    trigger_condition_type,
        |    trigger_field,
        |    trigger_operator,
        |    trigger_threshold,
        |    calendar_event_ids,
        |    last_triggered_at,
        |    next_trigger_at,
        |    created_at,
        |    updated_at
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
        |    ?,
        |    ?,
        |    ?,
        |    ?
        |)
        """.trimMargin(), 18) {
          // Bind indexes start at 0 and follow the ? order, so index 0 is the first column listed
          // above. A null passed to bindString or bindLong stores NULL.
          bindString(0, reminder_set_id)
          bindString(1, item_id)
          bindString(2, item_attribute_id)
          bindString(3, reminder_template_id)
          // is_enabled is stored as a Long, and getRemindersToTrigger picks only rows where it
          // equals 1, so any other value keeps the reminder from firing.
          bindLong(4, is_enabled)
          bindString(5, custom_value)
          bindLong(6, reminder_hour)
          bindLong(7, reminder_minute)
          bindString(8, reminder_days)
          bindLong(9, trigger_condition_type)
          bindString(10, trigger_field)
          bindString(11, trigger_operator)
          bindString(12, trigger_threshold)
          bindString(13, calendar_event_ids)
          bindLong(14, last_triggered_at)
          // A null next_trigger_at keeps the row out of getRemindersToTrigger until
          // updateNextTriggerTime or updateReminderSetting gives it a time.
          bindLong(15, next_trigger_at)
          bindLong(16, created_at)
          bindLong(17, updated_at)
        }
    // Runs after the write, so listeners requery only once the row is stored. Inside a
    // transaction, TransacterImpl holds the notice until the transaction ends; otherwise listeners
    // on ReminderSetting are told at once.
    notifyQueries(-2005983063) { emit ->
      emit("ReminderSetting")
    }
    // result is returned unchanged. Callers read the row count through QueryResult.value with
    // synchronous drivers or await with asynchronous ones.
    return result
  }

  /**
   * Rewrites every mutable column of the rows matching setId in one statement. A caller changing
   * only one field must pass the current values of the others, or they are overwritten, nulls
   * included. reminder_set_id, item_id and created_at are not in the SET list and keep their
   * stored values.
   */
  public fun updateReminderSetting(
    item_attribute_id: String?,
    reminder_template_id: String,
    is_enabled: Long,
    custom_value: String?,
    reminder_hour: Long?,
    reminder_minute: Long?,
    reminder_days: String?,
    trigger_condition_type: Long?,
    trigger_field: String?,
    trigger_operator: String?,
    trigger_threshold: String?,
    calendar_event_ids: String?,
    last_triggered_at: Long?,
    next_trigger_at: Long?,
    updated_at: Long,
    setId: String,
  ): QueryResult<Long> {
    // Takes 16 parameters: the 15 SET values followed by the WHERE key. If no row has this
    // reminder_set_id, nothing changes and the returned count is 0.
    val result = driver.execute(962775193, """
        |UPDATE ReminderSetting
        |SET item_attribute_id = ?,
        |    reminder_template_id = ?,
        |    is_enabled = ?,
        |    custom_value = ?,
        |    reminder_hour = ?,
        |    reminder_minute = ?,
        |    reminder_days = ?,
        |    trigger_condition_type = ?,
        |    trigger_field = ?,
        |    trigger_operator = ?,
        |    trigger_threshold = ?,
        |    calendar_event_ids = ?,
        |    last_triggered_at = ?,
        |    next_trigger_at = ?,
        |    updated_at = ?
        |WHERE reminder_set_id = ?
        """.trimMargin(), 16) {
          bindString(0, item_attribute_id)
          bindString(1, reminder_template_id)
          bindLong(2, is_enabled)
          bindString(3, custom_value)
          bindLong(4, reminder_hour)
          bindLong(5, reminder_minute)
          bindString(6, reminder_days)
          bindLong(7, trigger_condition_type)
          bindString(8, trigger_field)
          bindString(9, trigger_operator)
          bindString(10, trigger_threshold)
          bindString(11, calendar_event_ids)
          bindLong(12, last_triggered_at)
          bindLong(13, next_trigger_at)
          bindLong(14, updated_at)
          // setId binds last, at index 15, because the WHERE placeholder comes after all the SET
          // placeholders.
          bindString(15, setId)
        }
    // Sends the same table notice as the insert, so GetReminderSettingsByItemId and the other
    // listening queries rerun after an update.
    notifyQueries(962775193) { emit ->
      emit("ReminderSetting")
    }
    return result
  }

  /**
   * Switches a setting off without deleting it. With is_enabled at 0, the row no longer matches
   * getRemindersToTrigger, while next_trigger_at and every other column stay as they were. Among
   * the methods here, only updateReminderSetting and insertReminderSetting can set is_enabled
   * back.
   */
  public fun disableReminderSetting(updatedAt: Long, setId: String): QueryResult<Long> {
    // Only updated_at comes from the caller; the 0 is written into the SQL text itself.
    val result = driver.execute(1335982802,
        """UPDATE ReminderSetting SET is_enabled = 0, updated_at = ? WHERE reminder_set_id = ?""", 2) {
          // Bind order follows the two ? marks: updated_at first, then the reminder_set_id filter.
          bindLong(0, updatedAt)
          bindString(1, setId)
        }
    // Disabling changes a column the trigger query filters on, so this notice is what lets a live
    // getRemindersToTrigger result drop the row.
    notifyQueries(1335982802) { emit ->
      emit("ReminderSetting")
    }
    return result
  }

  /**
   * Removes every row with this reminder_set_id. An unknown id deletes nothing and returns 0, and
   * the notice below is sent either way.
   */
  public fun deleteReminderSetting(setId: String): QueryResult<Long> {
    val result = driver.execute(-287253641,
        """DELETE FROM ReminderSetting WHERE reminder_set_id = ?""", 1) {
          bindString(0, setId)
        }
    notifyQueries(-287253641) { emit ->
      emit("ReminderSetting")
    }
    return result
  }

  /**
   * Removes all settings of one item in a single statement; for example, three settings sharing
   * one item_id give a count of 3. Rows of the Item table itself are untouched.
   */
  public fun deleteReminderSettingsByItemId(itemId: String): QueryResult<Long> {
    val result = driver.execute(365593281, """DELETE FROM ReminderSetting WHERE item_id = ?""", 1) {
          // item_id is matched by exact equality, unlike the LIKE search on calendar ids.
          bindString(0, itemId)
        }
    notifyQueries(365593281) { emit ->
      emit("ReminderSetting")
    }
    return result
  }

  /**
   * Replaces calendar_event_ids with the given text and stamps updated_at, leaving the scheduling
   * columns alone. Passing null clears the column, after which getReminderSettingByCalendarEventId
   * can no longer find the row, because NULL never satisfies LIKE.
   */
  public fun updateReminderSettingCalendarEvents(
    calendar_event_ids: String?,
    updated_at: Long,
    setId: String,
  ): QueryResult<Long> {
    val result = driver.execute(141817584, """
        |UPDATE ReminderSetting
        |SET calendar_event_ids = ?,
        |    updated_at = ?
        |WHERE reminder_set_id = ?
        """.trimMargin(), 3) {
          // The whole id text is overwritten, not appended to, so a caller adding one event id
          // must pass the full new value.
          bindString(0, calendar_event_ids)
          bindLong(1, updated_at)
          bindString(2, setId)
        }
    notifyQueries(141817584) { emit ->
      emit("ReminderSetting")
    }
    return result
  }

  /**
   * Moves a setting's next trigger time. For example, with nextTriggerAt 5000,
   * getRemindersToTrigger returns the row for any currentTime of 5000 or more but not for 4999.
   * Passing null takes the row out of that query entirely.
   */
  public fun updateNextTriggerTime(
    nextTriggerAt: Long?,
    updatedAt: Long,
    setId: String,
  ): QueryResult<Long> {
    val result = driver.execute(-1623638323, """
        |UPDATE ReminderSetting
        |SET next_trigger_at = ?,
        |    updated_at = ?
        |WHERE reminder_set_id = ?
        """.trimMargin(), 3) {
          // bindLong accepts the nullable value, so null reaches the column as SQL NULL rather
          // than 0.
          bindLong(0, nextTriggerAt)
          bindLong(1, updatedAt)
          bindString(2, setId)
        }
    notifyQueries(-1623638323) { emit ->
      emit("ReminderSetting")
    }
    return result
  }

  /**
   * Is an inner class so that execute and the listener methods use the enclosing driver. itemId is
   * kept as a field so every rerun binds the same value.
   */
  public inner class GetReminderSettingsByItemIdQuery<out T : Any>(
    public val itemId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on both joined tables, because a changed template name or type alters the rows even
     * when no ReminderSetting row changes. addListener and removeListener name the same tables, so
     * a removed listener is fully detached.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ReminderSetting", "ReminderTemplate", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ReminderSetting", "ReminderTemplate", listener = listener)
    }

    /**
     * Inner join on template_id: a setting with no matching template is dropped rather than
     * returned with NULL template columns.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-269406668,
        """
        |SELECT rs.id, rs.reminder_set_id, rs.item_id, rs.item_attribute_id, rs.reminder_template_id, rs.is_enabled, rs.custom_value, rs.reminder_hour, rs.reminder_minute, rs.reminder_days, rs.trigger_condition_type, rs.trigger_field, rs.trigger_operator, rs.trigger_threshold, rs.calendar_event_ids, rs.last_triggered_at, rs.next_trigger_at, rs.created_at, rs.updated_at,
        |       rt.name         AS template_name,
        |       rt.reminder_type,
        |       rt.default_value
        |FROM ReminderSetting rs
        |JOIN ReminderTemplate rt ON rs.reminder_template_id = rt.template_id
        |WHERE rs.item_id = ?
        """.trimMargin(), mapper, 1) {
      // The single ? is the item filter; the 1 passed above is this parameter count.
      bindString(0, itemId)
    }

    /**
     * The label pairs the .sq file name with the query name, which tells queries apart when
     * printed.
     */
    override fun toString(): String = "reminder_setting.sq:getReminderSettingsByItemId"
  }

  /**
   * Has the same shape as GetReminderSettingsByItemIdQuery but filters on reminder_set_id instead
   * of item_id. setId is fixed for the life of the Query.
   */
  public inner class GetReminderSettingByIdQuery<out T : Any>(
    public val setId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * A template edit also notifies this query, because its rows carry template columns.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ReminderSetting", "ReminderTemplate", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ReminderSetting", "ReminderTemplate", listener = listener)
    }

    /**
     * Columns 0 to 18 come from rs and 19 to 21 from rt, the layout the getReminderSettingById
     * mapper reads by index.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-844443498,
        """
        |SELECT rs.id, rs.reminder_set_id, rs.item_id, rs.item_attribute_id, rs.reminder_template_id, rs.is_enabled, rs.custom_value, rs.reminder_hour, rs.reminder_minute, rs.reminder_days, rs.trigger_condition_type, rs.trigger_field, rs.trigger_operator, rs.trigger_threshold, rs.calendar_event_ids, rs.last_triggered_at, rs.next_trigger_at, rs.created_at, rs.updated_at,
        |       rt.name AS template_name,
        |       rt.reminder_type,
        |       rt.default_value
        |FROM ReminderSetting rs
        |JOIN ReminderTemplate rt ON rs.reminder_template_id = rt.template_id
        |WHERE rs.reminder_set_id = ?
        """.trimMargin(), mapper, 1) {
      bindString(0, setId)
    }

    override fun toString(): String = "reminder_setting.sq:getReminderSettingById"
  }

  /**
   * Holds the cutoff time for the trigger query. currentTime is nullable only in type, since a
   * null cutoff matches no rows.
   */
  public inner class GetRemindersToTriggerQuery<out T : Any>(
    public val currentTime: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Watches three tables because the result also depends on Item.archived: archiving an item
     * changes the result, and a change notice on Item reruns it.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ReminderSetting", "ReminderTemplate", "Item", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ReminderSetting", "ReminderTemplate", "Item", listener = listener)
    }

    /**
     * Picks reminders that are due: enabled (is_enabled exactly 1), with a set next_trigger_at at
     * or before the cutoff, on an item whose archived flag is 0. With currentTime 1000, a row at
     * 1000 is included and one at 1001 is not. Because the WHERE clause requires next_trigger_at
     * IS NOT NULL, the mapper reads column 16 with !!, and item_name takes the place of
     * default_value as column 21.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1643344234,
        """
        |SELECT rs.id, rs.reminder_set_id, rs.item_id, rs.item_attribute_id, rs.reminder_template_id, rs.is_enabled, rs.custom_value, rs.reminder_hour, rs.reminder_minute, rs.reminder_days, rs.trigger_condition_type, rs.trigger_field, rs.trigger_operator, rs.trigger_threshold, rs.calendar_event_ids, rs.last_triggered_at, rs.next_trigger_at, rs.created_at, rs.updated_at,
        |       rt.name AS template_name,
        |       rt.reminder_type,
        |       i.name AS item_name
        |FROM ReminderSetting rs
        |JOIN ReminderTemplate rt ON rs.reminder_template_id = rt.template_id
        |JOIN Item i ON rs.item_id = i.item_id
        |WHERE rs.is_enabled = 1
        |  AND rs.next_trigger_at IS NOT NULL
        |  AND rs.next_trigger_at <= ?
        |  AND i.archived = 0
        """.trimMargin(), mapper, 1) {
      // The cutoff is compared as a plain number, so it must use the same time unit as the stored
      // next_trigger_at values.
      bindLong(0, currentTime)
    }

    override fun toString(): String = "reminder_setting.sq:getRemindersToTrigger"
  }

  /**
   * Holds the id text to search for. Only ReminderSetting is watched, because the SQL reads no
   * other table.
   */
  public inner class GetReminderSettingByCalendarEventIdQuery<out T : Any>(
    public val calendarEventId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ReminderSetting", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ReminderSetting", listener = listener)
    }

    /**
     * The id is placed between two % wildcards, so it may appear anywhere in the stored text.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1840229220,
        """
        |SELECT ReminderSetting.id, ReminderSetting.reminder_set_id, ReminderSetting.item_id, ReminderSetting.item_attribute_id, ReminderSetting.reminder_template_id, ReminderSetting.is_enabled, ReminderSetting.custom_value, ReminderSetting.reminder_hour, ReminderSetting.reminder_minute, ReminderSetting.reminder_days, ReminderSetting.trigger_condition_type, ReminderSetting.trigger_field, ReminderSetting.trigger_operator, ReminderSetting.trigger_threshold, ReminderSetting.calendar_event_ids, ReminderSetting.last_triggered_at, ReminderSetting.next_trigger_at, ReminderSetting.created_at, ReminderSetting.updated_at FROM ReminderSetting
        |WHERE calendar_event_ids LIKE '%' || ? || '%'
        """.trimMargin(), mapper, 1) {
      bindString(0, calendarEventId)
    }

    override fun toString(): String = "reminder_setting.sq:getReminderSettingByCalendarEventId"
  }
}
