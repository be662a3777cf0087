/*
 * Keeps per-item reminder settings in the local database and mirrors each one as calendar events.
 * Creation runs through buildSetting (template defaults when no config is given), then
 * calculateNextTriggerTime, then saveReminderSetting, then createCalendarEvents.
 * createCalendarEvents makes one event per configured day offset and writes the returned event IDs
 * back onto the saved row as a JSON string list. Deletion reads that list back, deletes each
 * event, then removes the row. The row must be inserted before events are created, because the ID
 * write-back is an update keyed by reminder_set_id; public methods run on Dispatchers.IO and
 * report failure as false or zero counts instead of throwing.
 */
package com.tc.recordanything.manager

import calendar.CalendarEventService
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.ItemStatusUtil
import com.tc.recordanything.util.ProductUnitHelper
import com.tc.recordanything.util.log.LogUtil
import app.reminder.ConditionCalculator
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import product.Item
import product.ReminderSetting
import product.ReminderTemplate

/**
 * The calendar service and condition calculator default to new instances, so tests or callers can
 * supply their own. The database is not injected: it is taken from DatabaseProvider when the
 * object is built.
 */
class ReminderManager(
    private val itemRepository: ItemRepository,
    private val calendarEventService: CalendarEventService = CalendarEventService(),
    private val conditionCalculator: ConditionCalculator = ConditionCalculator()
) {
    companion object {
        private const val TAG = "ReminderManager"
        /**
         * Day offsets before the target date. Each offset becomes its own calendar event, so the
         * default expiry reminder creates up to four events per item.
         */
        val reminderDaysOptions = listOf(1, 3, 7, 30)

        /**
         * Used as reminderTimes in the type 0 template default. buildSetting stores hour and
         * minute only from defaultReminderTime, falling back to 9:00 when that is null.
         */
        val reminderTimeSlots: List<ReminderTime> =
            listOf(
                ReminderTime(hour = 9, minute = 0, timeOfDay = "早上"),
                ReminderTime(hour = 20, minute = 0, timeOfDay = "晚上"),
            )
    }

    /**
     * Fetched once per manager; both query objects below share this database.
     */
    private val database = DatabaseProvider.getDatabase()
    private val reminderSettingQueries = database.reminder_settingQueries
    private val reminderTemplateQueries = database.reminder_templateQueries

    /**
     * The same instance encodes and decodes the reminder_days (Int list) and calendar_event_ids
     * (String list) columns, so writers and readers agree on the format.
     */
    private val json: Json =
        Json {
            ignoreUnknownKeys = true
        }

    /**
     * Walks every stored setting, deletes its calendar events and then its row, and keeps going
     * after a per-reminder failure. The result receives, in order: total settings, events deleted,
     * rows deleted, errors.
     */
    suspend fun removeAllReminders(): ReminderCleanupResult =
        withContext(Dispatchers.IO) {
            try {
                LogUtil.debug(TAG, "开始清除所有提醒")

                // 获取所有提醒设置
                val allReminders = reminderSettingQueries.getAllReminderSettings().executeAsList()
                // Counters are mutated inside forEach, which is inline, so plain vars work here.
                var deletedRemindersCount = 0
                var deletedEventsCount = 0
                var errorCount = 0

                // 逐个删除提醒
                allReminders.forEach { reminder ->
                    try {
                        // 删除日历事件
                        reminder.calendar_event_ids?.let { calendarEventIdsJson ->
                            val calendarEventIds =
                                json.decodeFromString(ListSerializer(String.serializer()), calendarEventIdsJson)
                            // A false return from deleteEvent is neither counted nor treated as an
                            // error. Only an exception, such as malformed event-ID JSON,
                            // increments errorCount, and it also skips the row delete for that
                            // reminder.
                            calendarEventIds.forEach { eventId ->
                                val deleted = calendarEventService.deleteEvent(eventId)
                                if (deleted) {
                                    deletedEventsCount++
                                }
                            }
                        }

                        // 删除数据库中的提醒记录
                        reminderSettingQueries.deleteReminderSetting(reminder.reminder_set_id)
                        // Counted once the delete call returns, whether or not a row was actually
                        // affected.
                        deletedRemindersCount++
                    } catch (e: Exception) {
                        LogUtil.errorWithThrowable(TAG, "删除提醒失败: ${reminder.reminder_set_id}", e)
                        errorCount++
                    }
                }

                val result = ReminderCleanupResult(
                    allReminders.size,
                    deletedEventsCount,
                    deletedRemindersCount,
                    errorCount,
                )

                LogUtil.debug(TAG, "所有提醒清除完成: $result")
                result
            } catch (e: Exception) {
                LogUtil.errorWithThrowable(TAG, "清除所有提醒失败", e)
                // A failure before the loop (for example, while listing settings) yields all
                // zeros, the same as an empty table.
                ReminderCleanupResult(0, 0, 0, 0)
            }
        }

    /**
     * Deletes every setting for one item by delegating each to deleteSingleReminder. An item with
     * no settings counts as success.
     */
    suspend fun removeRemindersForItem(itemId: String): Boolean =
        withContext(Dispatchers.IO) {
            try {
                LogUtil.debug(TAG, "开始删除物品所有提醒: $itemId")

                // 获取物品相关的所有提醒设置
                val reminders = reminderSettingQueries.getReminderSettingsByItemId(itemId).executeAsList()
                LogUtil.debug(TAG, "找到 ${reminders.size} 个提醒设置需要删除")

                if (reminders.isEmpty()) {
                    LogUtil.debug(TAG, "物品 $itemId 没有找到任何提醒设置")
                    return@withContext true
                }

                var successCount = 0
                var failureCount = 0

                // 逐个删除提醒
                reminders.forEach { reminder ->
                    try {
                        val reminderSetId = reminder.reminder_set_id
                        val calendarEventIdsJson = reminder.calendar_event_ids
                        val templateName = reminder.template_name

                        LogUtil.debug(TAG, "处理提醒设置: $reminderSetId, 模板: $templateName, 日历事件: $calendarEventIdsJson")

                        // 删除提醒和日历事件
                        val success = deleteSingleReminder(calendarEventIdsJson, reminderSetId)

                        // deleteSingleReminder reports success from the database delete alone;
                        // calendar-event failures do not make it false.
                        if (success) {
                            successCount++
                            LogUtil.debug(TAG, "成功删除提醒设置: ${reminder.reminder_set_id}")
                        } else {
                            failureCount++
                            LogUtil.warn(TAG, "删除提醒设置失败: ${reminder.reminder_set_id}")
                        }
                    } catch (e: Exception) {
                        failureCount++
                        LogUtil.errorWithThrowable(TAG, "处理提醒设置异常: ${reminder.reminder_set_id}", e)
                    }
                }

                LogUtil.debug(TAG, "物品提醒删除完成: $itemId, 成功删除: $successCount, 失败: $failureCount")
                // Returns true if at least one setting was removed or none failed. For example, 3
                // settings with 1 success and 2 failures gives true; 0 successes and 2 failures
                // gives false.
                return@withContext successCount > 0 || failureCount == 0
            } catch (e: Exception) {
                LogUtil.errorWithThrowable(TAG, "删除物品提醒失败: $itemId", e)
                false
            }
        }

    /**
     * Overwrites calendar_event_ids and refreshes updated_at. It only has an effect once
     * saveReminderSetting has inserted the row with this setId.
     */
    private fun updateCalendarEventIds(
        reminderSetId: String,
        calendarEventIds: String,
    ) {
        reminderSettingQueries.updateReminderSettingCalendarEvents(
            calendar_event_ids = calendarEventIds,
            updated_at = DateTimeUtils.currentTimeSeconds(),
            setId = reminderSetId
        )
    }

    /**
     * Builds an unsaved row with a fresh random reminder_set_id, so each call produces a distinct
     * setting. Hour and minute fall back to 9 and 0, and null reminderDays is stored as an empty
     * JSON list. calendar_event_ids and next_trigger_at start null and are filled in by
     * createReminderForItem and createCalendarEvents.
     */
    private fun buildSetting(
        item: Item,
        template: ReminderTemplate,
        config: ReminderConfig?,
    ): ReminderSetting =
        run {
            // A caller-supplied config replaces the template defaults entirely; fields are not
            // merged.
            val finalConfig = config ?: defaultConfigForTemplate(template)

            return ReminderSetting(
                0L,
                reminder_set_id = ItemStatusUtil.newRandomId(),
                item_id = item.item_id,
                item_attribute_id = null,
                reminder_template_id = template.template_id,
                custom_value = finalConfig.customValue,
                reminder_hour = finalConfig.defaultReminderTime?.hour?.toLong() ?: 9L,
                reminder_minute = finalConfig.defaultReminderTime?.minute?.toLong() ?: 0L,
                reminder_days =
                    json.encodeToString(
                        ListSerializer(Int.serializer()),
                        finalConfig.reminderDays ?: emptyList(),
                    ),
                trigger_condition_type = finalConfig.triggerConditionType.toLong(),
                trigger_field = finalConfig.triggerField,
                trigger_operator = finalConfig.triggerOperator,
                trigger_threshold = finalConfig.triggerThreshold,
                calendar_event_ids = null,
                last_triggered_at = null,
                next_trigger_at = null,
                is_enabled = 1,
                created_at = DateTimeUtils.currentTimeSeconds(),
                updated_at = DateTimeUtils.currentTimeSeconds(),
            )
        }

    /**
     * Decodes the stored day list, treating null or malformed JSON as an empty list, and a null
     * condition type as 0. It then hands everything to conditionCalculator, whose result may be
     * null.
     */
    private fun calculateNextTriggerTime(
        item: Item,
        reminderDays: String?,
        triggerConditionType: Long?,
        triggerField: String?,
        triggerOperator: String?,
        triggerThreshold: String?,
    ): Long? {
        val days =
            try {
                val daysJson = reminderDays ?: "[]"
                json.decodeFromString(ListSerializer(Int.serializer()), daysJson)
            } catch (e: Exception) {
                emptyList()
            }

        return conditionCalculator.triggerTime(
            item = item,
            triggerType = triggerConditionType?.toInt() ?: 0,
            targetField = triggerField,
            comparator = triggerOperator,
            triggerStartValue = triggerThreshold,
            triggerValue = days,
        )
    }

    /**
     * Moves the target's calendar date back by daysBefore days in the system time zone, then pins
     * the time to hour:minute. For example, daysBefore 3 and hour 9 gives 09:00 local time three
     * days before the target's local date; the target's own time of day is ignored.
     */
    private fun calculateReminderTime(
        targetDate: Long,
        daysBefore: Int,
        hour: Int,
        minute: Int,
    ): Long {
        return try {
            val targetInstant = Instant.fromEpochSeconds(targetDate)
            // The date is taken in the device's current zone, so the same epoch value can land on
            // a different day on devices in other zones.
            val targetDateTime = targetInstant.toLocalDateTime(TimeZone.currentSystemDefault())

            // 计算提醒日期：目标日期减去提前天数
            val targetDateClass = targetDateTime.date
            // Subtracting whole calendar days, rather than 86400-second blocks, keeps the
            // wall-clock time intact across DST changes.
            val reminderDateClass =
                targetDateClass.minus(
                    daysBefore,
                    DateTimeUnit.DAY,
                )

            // 设置具体时间（小时和分钟）
            val reminderDateTime =
                LocalDateTime(
                    reminderDateClass.year,
                    reminderDateClass.monthNumber,
                    reminderDateClass.dayOfMonth,
                    hour,
                    minute,
                    0,
                    0,
                )

            // 转换为时间戳
            val instant = reminderDateTime.toInstant(TimeZone.currentSystemDefault())
            instant.epochSeconds
        } catch (e: Exception) {
            // The fallback is pure arithmetic on the raw timestamp. With daysBefore 3, hour 9 and
            // minute 0 it gives targetDate - 259200 + 32400, added on top of whatever time of day
            // targetDate already had.
            LogUtil.errorWithThrowable(TAG, "计算提醒时间失败: targetDate=$targetDate, daysBefore=$daysBefore", e)
            // 返回一个安全的默认值
            targetDate - (daysBefore * 86400) + (hour * 3600) + (minute * 60)
        }
    }

    /**
     * Creates one calendar event per stored day offset and then records the IDs of the created
     * events on the setting row. Exceptions are logged and swallowed, so the caller cannot tell
     * whether any events were made.
     */
    private suspend fun createCalendarEvents(
        item: Item,
        setting: ReminderSetting,
        targetDate: Long?,
    ) {
        try {
            // The same null and malformed handling as calculateNextTriggerTime, so both see the
            // same offset list.
            val daysJson = setting.reminder_days ?: "[]"
            val days =
                try {
                    json.decodeFromString(ListSerializer(Int.serializer()), daysJson)
                } catch (e: Exception) {
                    emptyList()
                }

            LogUtil.debug(TAG, "创建日历事件: ${item.name}, 提醒天数: $days, 目标日期: $targetDate")

            // 检查目标日期是否有效
            if (targetDate == null || targetDate <= 0) {
                // Zero or negative timestamps are treated as no date, so no events are created.
                LogUtil.warn(TAG, "目标日期无效，跳过创建日历事件")
                return
            }

            val eventIds = mutableListOf<String>()

            // 获取提醒时间配置
            val hour = setting.reminder_hour?.toInt() ?: 9
            val minute = setting.reminder_minute?.toInt() ?: 0

            LogUtil.debug(TAG, "提醒时间配置: ${hour}:${minute}")

            // The loop variable shadows the list name. Inside the loop, days is a single offset
            // such as 7.
            for (days in days) {
                // 计算正确的提醒时间
                val reminderTime = calculateReminderTime(targetDate, days, hour, minute)

                LogUtil.debug(TAG, "提醒时间计算: 前${days} 天 = ${formatDateTime(reminderTime)}")

                // 创建日历事件 - 传入完整的提醒时间
                val eventId =
                    calendarEventService.createReminderEvent(
                        itemName = item.name,
                        locationName = getItemLocationName(item.location_id),
                        remainingQuantity = calculateRemainingQuantity(item),
                        reminderTime = reminderTime, // 传入计算好的提醒时间
                        daysBefore = days,
                        hour = hour,
                        minute = minute,
                        timeSlot = getTimePeriodLabel(hour),
                    )

                // A null ID means the event was not created. It is skipped without retry, and the
                // other offsets still run.
                if (eventId != null) {
                    eventIds.add(eventId)
                    LogUtil.debug(TAG, "创建日历事件成功: 天数=$days, 事件ID=$eventId, 时间=${formatDateTime(reminderTime)}")
                }
            }

            // Only non-empty results are written. When every creation fails, calendar_event_ids
            // stays null and later deletions have no events to remove.
            if (eventIds.isNotEmpty()) {
                val calendarEventIdsJson =
                    json.encodeToString(ListSerializer(String.serializer()), eventIds)
                updateCalendarEventIds(
                    calendarEventIds = calendarEventIdsJson,
                    reminderSetId = setting.reminder_set_id,
                )
                LogUtil.debug(TAG, "更新提醒设置日历事件ID: ${setting.reminder_set_id}, 事件数量: ${eventIds.size}")
            } else {
                LogUtil.warn(TAG, "未创建任何日历事件")
            }
        } catch (e: Exception) {
            // Also catches failures from updateCalendarEventIds, in which case events may exist
            // without their IDs being stored on the row.
            LogUtil.errorWithThrowable(TAG, "创建日历事件失败", e)
        }
    }

    /**
     * Adds the default expiry reminder to one item unless reminders are disabled, the expiry date
     * is null or 0, or the item already has any setting of any template; all of those return true.
     * Only a missing default template or an exception returns false.
     */
    suspend fun createDefaultExpiryReminders(item: Item): Boolean =
        withContext(Dispatchers.IO) {
            try {
                LogUtil.debug(TAG, "为物品创建默认到期提醒: ${item.name}")

                // 检查物品是否已屏蔽提醒
                if (item.reminder_disabled == 1L) {
                    LogUtil.debug(TAG, "物品已屏蔽提醒，跳过创建: ${item.name}")
                    return@withContext true
                }

                // 检查物品是否有到期日期
                if (item.expiration_date == null) {
                    LogUtil.debug(TAG, "物品没有到期日期，跳过创建默认提醒")
                    return@withContext true
                }

                // 备用检查：到期日期为0的情况
                if (item.expiration_date == 0L) {
                    LogUtil.debug(TAG, "物品没有到期日期，跳过创建默认提醒")
                    return@withContext true
                }

                // 检查是否已经存在提醒设置
                val existingReminders = reminderSettingQueries.getReminderSettingsByItemId(item.item_id).executeAsList()
                // This guard makes repeated calls for the same item a no-op after the first
                // successful one.
                if (existingReminders.isNotEmpty()) {
                    LogUtil.debug(TAG, "物品已有提醒设置，跳过创建: ${item.name}")
                    return@withContext true
                }

                // 查找默认的15天到期提醒模板
                val defaultExpiryTemplate =
                    reminderTemplateQueries.getReminderTemplateById("tmpl_reminder_expiry_15").executeAsOneOrNull()
                if (defaultExpiryTemplate == null) {
                    LogUtil.warn(TAG, "默认提醒模板不存在")
                    return@withContext false
                }

                LogUtil.debug(TAG, "使用模板创建提醒: ${defaultExpiryTemplate.name}")

                // 使用默认配置创建提醒
                val config =
                    ReminderConfig(
                        triggerConditionType = 0,
                        triggerField = "expiration_date",
                        triggerOperator = "<=",
                        reminderDays = reminderDaysOptions, // 提前1天、3天、7天、30天到期提醒
                        reminderTimes = listOf(ReminderTime(9, 0, "上午")), // 上午9:00提醒
                    )

                // Runs a nested withContext on the same dispatcher; the success value comes
                // straight from createReminderForItem.
                val success = createReminderForItem(item, defaultExpiryTemplate.template_id, config)
                LogUtil.debug(TAG, "默认到期提醒创建完成: ${item.name}, 成功: $success")
                success
            } catch (e: Exception) {
                LogUtil.errorWithThrowable(TAG, "创建默认到期提醒失败", e)
                false
            }
        }

    /**
     * Applies createDefaultExpiryReminders to every active item and totals the outcomes. Disabled
     * items count as successes, as do items skipped for having no date or existing settings.
     */
    suspend fun createDefaultRemindersForAllItems(): ReminderGenerationResult =
        withContext(Dispatchers.IO) {
            try {
                LogUtil.debug(TAG, "开始为所有物品创建默认提醒")

                val items = itemRepository.getAllActiveItems()
                var successCount = 0
                var failureCount = 0

                items.forEach { item ->
                    // 检查物品是否已屏蔽提醒
                    if (item.reminder_disabled == 1L) {
                        LogUtil.debug(TAG, "物品已屏蔽提醒，跳过批量创建: ${item.name}")
                        // Counted here without calling through, although
                        // createDefaultExpiryReminders would also return true for these items.
                        successCount++
                        return@forEach
                    }

                    val success = createDefaultExpiryReminders(item)
                    if (success) {
                        successCount++
                    } else {
                        failureCount++
                    }
                }

                val result =
                    ReminderGenerationResult(items.size, successCount, failureCount)

                LogUtil.debug(TAG, "所有物品默认提醒创建完成: $result")
                result
            } catch (e: Exception) {
                LogUtil.errorWithThrowable(TAG, "为所有物品创建默认提醒失败", e)
                // Any exception outside the per-item calls discards the partial counts and returns
                // zeros.
                ReminderGenerationResult(0, 0, 0)
            }
        }

    /**
     * Looks up the template, builds and saves the setting with its next trigger time, and then
     * creates calendar events. It returns true once the row is saved, even if no events could be
     * created.
     */
    suspend fun createReminderForItem(
        item: Item,
        templateId: String,
        customConfig: ReminderConfig?,
    ): Boolean =
        withContext(Dispatchers.IO) {
            try {
                LogUtil.debug(TAG, "为物品创建提醒: ${item.name}, 模板: $templateId")

                // 获取提醒模板
                val template =
                    reminderTemplateQueries.getReminderTemplateById(templateId).executeAsOneOrNull()
                if (template == null) {
                    LogUtil.warn(TAG, "提醒模板不存在: $templateId")
                    return@withContext false
                }

                // 构建提醒设置
                val baseSetting = buildSetting(item, template, customConfig)

                // 计算下次触发时间
                val nextTriggerTime =
                    calculateNextTriggerTime(
                        item = item,
                        reminderDays = baseSetting.reminder_days,
                        triggerConditionType = baseSetting.trigger_condition_type,
                        triggerField = baseSetting.trigger_field,
                        triggerOperator = baseSetting.trigger_operator,
                        triggerThreshold = baseSetting.trigger_threshold,
                    )

                // next_trigger_at is the only field added after buildSetting; the insert happens
                // next, before any calendar work.
                val setting = baseSetting.copy(next_trigger_at = nextTriggerTime)

                // 保存到数据库
                saveReminderSetting(setting)

                LogUtil.debug(TAG, "提醒设置保存成功: ${setting.reminder_set_id}")
                LogUtil.debug(TAG, "nextTriggerTime: $nextTriggerTime")

                // 创建日历事件
                val conditionCalculator = ConditionCalculator()
                // The event anchor is the item's date field named by trigger_field, such as
                // expiration_date, falling back to the computed next trigger time when that yields
                // null.
                val targetDate =
                    conditionCalculator.getDateField(
                        item = item,
                        fieldName = baseSetting.trigger_field,
                    ) ?: nextTriggerTime
                LogUtil.info(TAG, "目标日期: $targetDate")
                // Null here skips event creation; createCalendarEvents also rejects values of 0 or
                // below.
                if (targetDate != null) {
                    createCalendarEvents(item, setting, targetDate = targetDate)
                } else {
                    LogUtil.warn(TAG, "物品没有目标日期，跳过创建日历事件: ${item.name}")
                }

                LogUtil.debug(TAG, "提醒创建成功: ${item.name}, 模板: ${template.name}")

                true
            } catch (e: Exception) {
                LogUtil.errorWithThrowable(TAG, "创建提醒失败: ${e.message}", e)
                false
            }
        }

    /**
     * Deletes the setting's calendar events one by one, counting successes and failures, and then
     * deletes its row. A bad event-ID list or a failing event delete does not stop the row delete.
     */
    private suspend fun deleteSingleReminder(
        calendarEventIds: String?,
        reminderSetId: String,
    ): Boolean =
        withContext(Dispatchers.IO) {
            try {
                LogUtil.debug(TAG, "开始删除单个提醒: $reminderSetId")

                var deletedEventsCount = 0
                var failedEventsCount = 0

                // 删除日历事件
                calendarEventIds?.let { calendarEventIdsJson ->
                    try {
                        LogUtil.debug(TAG, "解析日历事件ID JSON: $calendarEventIdsJson")
                        val calendarEventIds =
                            json.decodeFromString(ListSerializer(String.serializer()), calendarEventIdsJson)
                        LogUtil.debug(TAG, "需要删除的日历事件数量: ${calendarEventIds.size}")

                        // Each event has its own try, so one failing event does not stop the rest.
                        calendarEventIds.forEach { eventId ->
                            try {
                                LogUtil.debug(TAG, "删除日历事件: $eventId")
                                val deleted = calendarEventService.deleteEvent(eventId)

                                if (deleted) {
                                    deletedEventsCount++
                                    LogUtil.debug(TAG, "日历事件删除成功: $eventId")
                                } else {
                                    failedEventsCount++
                                    LogUtil.warn(TAG, "日历事件删除失败: $eventId")
                                }
                            } catch (e: Exception) {
                                failedEventsCount++
                                LogUtil.errorWithThrowable(TAG, "删除日历事件异常: $eventId", e)
                            }
                        }
                    } catch (e: Exception) {
                        // A parse failure leaves every event in place but still proceeds to the
                        // database delete below.
                        LogUtil.errorWithThrowable(TAG, "解析日历事件ID失败: $calendarEventIdsJson", e)
                    }
                }

                LogUtil.debug(TAG, "日历事件删除统计: 成功 $deletedEventsCount, 失败 $failedEventsCount")

                // 删除数据库记录
                val dbDeleteResult =
                    try {
                        // value is the number of rows the delete affected, so 0 means no row had
                        // this ID.
                        val deleted =
                            reminderSettingQueries.deleteReminderSetting(reminderSetId).value
                        LogUtil.debug(TAG, "数据库记录删除结果: $deleted")
                        deleted > 0
                    } catch (e: Exception) {
                        LogUtil.errorWithThrowable(TAG, "删除数据库记录失败: $reminderSetId", e)
                        false
                    }

                // The event counter cannot go below zero, so the outcome comes down to
                // dbDeleteResult.
                val overallSuccess = deletedEventsCount >= 0 && dbDeleteResult

                LogUtil.debug(TAG, "单个提醒删除完成: $reminderSetId, 总体结果: $overallSuccess ")

                overallSuccess
            } catch (e: Exception) {
                LogUtil.errorWithThrowable(TAG, "删除单个提醒失败: $reminderSetId", e)
                false
            }
        }

    // 辅助方法：格式化日期时间
    private fun formatDateTime(epochSeconds: Long): String {
        // Used only in log messages. Fields are not zero-padded, so 09:05 prints as "9:5".
        return try {
            val instant = Instant.fromEpochSeconds(epochSeconds)
            val timeZone = TimeZone.currentSystemDefault()
            val dateTime = instant.toLocalDateTime(timeZone)
            "${dateTime.year}-${dateTime.monthNumber}-${dateTime.dayOfMonth} ${dateTime.hour}:${dateTime.minute}"
        } catch (e: Exception) {
            "格式化失败: $epochSeconds"
        }
    }

    /**
     * Maps template.reminder_type to trigger settings: 0 and 2 use condition type 0 on date
     * fields, while 1 and 3 use condition type 1 on quantity fields. The template's default_value
     * fills the threshold, the custom value, or both, depending on the type.
     */
    private fun defaultConfigForTemplate(template: ReminderTemplate): ReminderConfig {
        return when (template.reminder_type) {
            // Only this type sets reminderDays, so only it yields calendar events when no custom
            // config is given.
            0L ->
                ReminderConfig(
                    triggerConditionType = 0,
                    triggerField = "expiration_date",
                    triggerOperator = "<=",
                    triggerThreshold = template.default_value,
                    reminderDays = reminderDaysOptions, // 提前1天、3天、7天、30天
                    reminderTimes = reminderTimeSlots, // 上午9点和晚上8点
                )
            1L ->
                ReminderConfig(
                    triggerConditionType = 1,
                    triggerField = "remaining_quantity",
                    triggerOperator = "<=",
                    triggerThreshold = template.default_value,
                    customValue = template.default_value,
                )
            // Uses "=" on created_at with no threshold; the value goes into customValue instead.
            2L ->
                ReminderConfig(
                    triggerConditionType = 0,
                    triggerField = "created_at",
                    triggerOperator = "=",
                    customValue = template.default_value,
                )
            3L ->
                ReminderConfig(
                    triggerConditionType = 1,
                    triggerField = "usage_percentage",
                    triggerOperator = ">=",
                    triggerThreshold = template.default_value,
                )
            else -> {
                // Unknown types get ReminderConfig's own defaults.
                ReminderConfig()
            }
        }
    }

    /**
     * Null or empty IDs return null without a query. A lookup that finds nothing or throws returns
     * a label built from the raw ID, so events still get some location text.
     */
    private suspend fun getItemLocationName(locationId: String?): String? =
        withContext(Dispatchers.IO) {
            if (locationId.isNullOrEmpty()) {
                LogUtil.debug(TAG, "位置ID为空")
                return@withContext null
            }

            try {
                // 使用CategoryRepository查询位置名称
                val categoryRepository = CategoryRepository()
                val locationName = categoryRepository.getCategoryName(locationId)

                if (locationName != null) {
                    LogUtil.debug(TAG, "找到位置名称: $locationName (ID: $locationId)")
                    locationName
                } else {
                    LogUtil.warn(TAG, "未找到位置名称，使用ID: $locationId")
                    "位置: $locationId"
                }
            } catch (e: Exception) {
                LogUtil.errorWithThrowable(TAG, "查询位置名称失败: $locationId", e)
                "位置: $locationId"
            }
        }

    /**
     * 计算物品的剩余数量显示
     */
    private fun calculateRemainingQuantity(item: Item): String {
        // On failure, an empty string is passed to the calendar event, so event creation is not
        // blocked.
        return try {
            val remainingDisplay = ProductUnitHelper.formatRemainingStock(item)
            LogUtil.debug(TAG, "剩余数量计算: 物品=${item.name}, 剩余=$remainingDisplay")
            remainingDisplay
        } catch (e: Exception) {
            LogUtil.errorWithThrowable(TAG, "计算剩余数量显示失败: ${item.name}", e)
            ""
        }
    }

    /**
     * 获取时间段标签
     */
    private fun getTimePeriodLabel(hour: Int): String {
        // Examples: hour 9 gives "上午", hours 12 to 17 give "下午", and hour 20 gives "晚上".
        return when {
            hour < 12 -> "上午"
            hour < 18 -> "下午"
            else -> "晚上"
        }
    }

    /**
     * Copies each named field of the setting into the insert. The leading positional value given
     * in buildSetting is not passed.
     */
    private fun saveReminderSetting(setting: ReminderSetting) {
        reminderSettingQueries.insertReminderSetting(
            reminder_set_id = setting.reminder_set_id,
            item_id = setting.item_id,
            item_attribute_id = setting.item_attribute_id,
            reminder_template_id = setting.reminder_template_id,
            is_enabled = setting.is_enabled,
            custom_value = setting.custom_value,
            reminder_hour = setting.reminder_hour,
            reminder_minute = setting.reminder_minute,
            reminder_days = setting.reminder_days,
            trigger_condition_type = setting.trigger_condition_type,
            trigger_field = setting.trigger_field,
            trigger_operator = setting.trigger_operator,
            trigger_threshold = setting.trigger_threshold,
            calendar_event_ids = setting.calendar_event_ids,
            last_triggered_at = setting.last_triggered_at,
            next_trigger_at = setting.next_trigger_at,
            created_at = setting.created_at,
            updated_at = setting.updated_at
        )
    }
}
