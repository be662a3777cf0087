/*
 * Works out when an item reminder should next fire, as an epoch-seconds Long, with null meaning no
 * reminder. triggerTime dispatches on a type code. Dates read from the item are shifted by lead
 * days to 09:00 local time, or handled by a comparator. Quantities are compared with a numeric
 * threshold and fire at the current time. Exceptions are caught and logged at every level.
 * computeReminderTime falls back to plain arithmetic when it fails, and the other methods return
 * null.
 */
package app.reminder

import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil
import product.Item
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * 提醒条件计算器
 * 用于计算提醒的触发时间（秒级Long时间戳）
 */
class ConditionCalculator {

    companion object {
        private const val TAG = "ReminderConditionCalculator"
        /**
         * Equals 86400. It is used for the '<' date rule and for the arithmetic fallback in
         * computeReminderTime.
         */
        private const val SECONDS_PER_DAY = 24 * 60 * 60
        private const val SECONDS_PER_HOUR = 60 * 60
        private const val SECONDS_PER_MINUTE = 60

        // 默认提醒时间点（相对于目标日期）
        private const val DEFAULT_REMINDER_HOUR = 9
        /**
         * Every lead-day reminder lands on this local time of day, 09:00, whatever time of day the
         * target has.
         */
        private const val DEFAULT_REMINDER_MINUTE = 0
    }

    /**
     * 计算提醒触发时间（秒级时间戳）
     *
     * @param item 物品数据
     * @param triggerType 触发类型
     * @param targetField 目标字段名
     * @param comparator 比较符
     * @param triggerStartValue 数量触发的比较阈值
     * @param triggerValue 日期触发的提前提醒天数列表
     * @return 下一次触发时间戳（秒级），null表示不触发
     */
    fun triggerTime(
        item: Item,
        triggerType: Int,
        targetField: String?,
        comparator: String?,
        triggerStartValue: String?,
        triggerValue: List<Int>?
    ): Long? {
        // The date and quantity paths also catch their own exceptions, so this catch is a second
        // layer around the dispatch.
        return try {
            // Code 0 is the date path, 1 quantity and 2 attribute. Any other code logs a warning
            // and yields null.
            when (triggerType) {
                0 -> dateTriggerTime(item, targetField, comparator, triggerStartValue, triggerValue)
                // Only the date path uses triggerValue.
                1 -> quantityTriggerTime(item, targetField, comparator, triggerStartValue)
                2 -> attributeTriggerTime(item, targetField, comparator, triggerStartValue)
                else -> {
                    LogUtil.logger.warn(TAG, "未知的触发条件类型: $triggerType")
                    null
                }
            }
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable(TAG, "计算触发时间失败", e)
            null
        }
    }

    /**
     * 日期型触发时间计算
     */
    private fun dateTriggerTime(
        item: Item,
        targetField: String?,
        comparator: String?,
        triggerStartValue: String?,
        triggerValue: List<Int>?
    ): Long? {
        // An unknown field name or a null date value returns null before anything is logged.
        return try {
            // 获取目标日期字段值
            val targetDate = getDateField(item, targetField) ?: return null
            LogUtil.logger.debug(TAG, "目标日期: ${formatDate(targetDate)}, 字段: $targetField")

            // The current time is read once, so every comparison below uses the same instant.
            val currentTime = DateTimeUtils.currentTimeSeconds()

            // 处理提醒天数（前N天提醒）
            if (triggerValue != null && triggerValue.isNotEmpty()) {
                // Sorting in descending order tries the earliest reminder first, because more days
                // before means an earlier time. For example, [1, 7, 3] becomes [7, 3, 1], and the
                // target minus 7 days is tried first.
                val daysBeforeList = triggerValue.sortedDescending()
                LogUtil.logger.debug(TAG, "提醒天数配置: $daysBeforeList")

                // 遍历所有提醒天数，找到第一个未来的提醒时间
                for (daysBefore in daysBeforeList) {
                    val reminderTime = computeReminderTime(targetDate, daysBefore)
                    LogUtil.logger.debug(TAG, "提醒时间计算: 前$daysBefore 天 = ${formatDate(reminderTime)}")

                    // The comparison is strict, so a reminder falling on the current second counts
                    // as already past.
                    if (reminderTime > currentTime) {
                        // 找到第一个未来的提醒时间
                        LogUtil.logger.debug(TAG, "找到未来提醒时间: ${formatDate(reminderTime)}")
                        return reminderTime
                    }
                }

                // 所有时间点都已经过去了，返回最后一个时间点（即最近的时间点）
                val lastDays = daysBeforeList.lastOrNull()
                // When every lead time has passed, the smallest lead is returned anyway, which is
                // a time at or before now. For example, with [3, 1] and now at 10:00 on the day
                // before the target, the result is 09:00 that same day.
                return if (lastDays != null) {
                    computeReminderTime(targetDate, lastDays)
                } else {
                    null
                }
            }

            // 无提醒天数配置时的默认逻辑
            // 根据比较符判断是否应该触发
            when (comparator) {
                "<" -> {
                    // If the target has passed, '<' fires now. Otherwise it fires exactly 24 hours
                    // earlier and keeps the target's time of day. For example, a target of
                    // 1,000,000 with now at 900,000 gives 913,600. A target less than a day away
                    // gives a time already in the past.
                    if (targetDate < currentTime) {
                        // 目标时间已过，立即触发
                        currentTime
                    } else {
                        // 返回目标时间前一天作为触发时间
                        targetDate - SECONDS_PER_DAY
                    }
                }

                "<=" -> {
                    // '<=' fires now once the target is reached, and otherwise at the target
                    // itself. Any other comparator, null included, returns the target unchanged,
                    // even when it is in the past.
                    if (targetDate <= currentTime) {
                        currentTime // 立即触发
                    } else {
                        targetDate
                    }
                }

                else -> {
                    // 默认返回目标时间
                    targetDate
                }
            }
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable(TAG, "日期触发计算失败", e)
            null
        }
    }

    /**
     * 数量型触发时间计算
     * 满足比较条件时返回当前时间
     */
    private fun quantityTriggerTime(
        item: Item,
        targetField: String?,
        comparator: String?,
        triggerStartValue: String?
    ): Long? {
        // A missing field, a threshold that does not parse, or a null comparator each return null.
        return try {
            // 获取数量字段值
            val quantity = getQuantityField(item, targetField) ?: return null
            // The threshold is parsed as a Double: "5" becomes 5.0, and "abc" gives null.
            val threshold = triggerStartValue?.toDoubleOrNull() ?: return null
            val comp = comparator ?: return null

            // A match returns the current time so the reminder fires at once. A mismatch or an
            // unrecognised comparator returns null.
            when (comp) {
                ">" -> {
                    if (quantity > threshold) DateTimeUtils.currentTimeSeconds() else null
                }

                ">=" -> {
                    if (quantity >= threshold) DateTimeUtils.currentTimeSeconds() else null
                }

                "<" -> {
                    if (quantity < threshold) DateTimeUtils.currentTimeSeconds() else null
                }

                "<=" -> {
                    if (quantity <= threshold) DateTimeUtils.currentTimeSeconds() else null
                }

                "=" -> {
                    // This is exact Double equality. With quantity 3, rate 0.1 and nothing used,
                    // remaining_quantity is 0.30000000000000004, which does not equal "0.3".
                    if (quantity == threshold) DateTimeUtils.currentTimeSeconds() else null
                }

                else -> null
            }
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable(TAG, "数量触发计算失败", e)
            null
        }
    }

    /**
     * 属性型触发时间计算
     */
    private fun attributeTriggerTime(
        item: Item,
        targetField: String?,
        comparator: String?,
        triggerStartValue: String?
    ): Long? {
        // 属性触发暂未实现
        LogUtil.logger.debug(TAG, "属性触发计算暂未实现")
        // Always returns null, so type 2 never yields a trigger time.
        return null
    }

    /**
     * 计算提醒时间点（相对于目标日期）
     * @param targetTime 目标日期（秒级时间戳）
     * @param daysBefore 提前天数
     * @param hour 提醒时间的小时（默认9点）
     * @param minute 提醒时间的分钟（默认0分）
     * @return 提醒时间（秒级时间戳）
     */
    private fun computeReminderTime(
        targetTime: Long,
        daysBefore: Int,
        hour: Int = DEFAULT_REMINDER_HOUR,
        minute: Int = DEFAULT_REMINDER_MINUTE
    ): Long {
        // The target is converted to a local date in the system zone, calendar days are
        // subtracted, and the time is set to hour:minute:00. For example, a target at 18:30 on day
        // D with daysBefore 2 gives 09:00 on day D−2.
        return try {
            val instant = Instant.fromEpochSeconds(targetTime)

            // 转换为时区内的日期时间
            val targetDateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())

            // 计算提前N天的日期
            val date: LocalDate = targetDateTime.date.minus(daysBefore, DateTimeUnit.DAY)

            val resultDateTime = LocalDateTime(
                date.year,
                date.monthNumber,
                date.dayOfMonth,
                hour,
                minute,
                0,
                0
            )

            // The same system zone is used both ways, so the result is the local 09:00 of that
            // zone.
            val resultInstant = resultDateTime.toInstant(TimeZone.currentSystemDefault())
            resultInstant.epochSeconds
        } catch (e: Exception) {
            // The fallback is plain arithmetic on the raw target, e.g. 1,000,000 − 86,400 + 9 ×
            // 3,600 = 946,000.
            LogUtil.logger.errorWithThrowable(TAG, "计算提醒时间失败", e)
            // 返回简单计算的时间
            targetTime - SECONDS_PER_DAY + hour * SECONDS_PER_HOUR + minute * SECONDS_PER_MINUTE
        }
    }

    /**
     * 格式化日期字符串（用于调试）
     */
    private fun formatDate(timestamp: Long): String {
        // The output is for logs only. Fields are not zero-padded, so 9:05 prints as 9:5, and a
        // failure returns a marker string instead of throwing.
        return try {
            val instant = Instant.fromEpochSeconds(timestamp)
            val dateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())
            "${dateTime.year}-${dateTime.monthNumber}-${dateTime.dayOfMonth} " +
                    "${dateTime.hour}:${dateTime.minute}"
        } catch (e: Exception) {
            "格式化失败: $timestamp"
        }
    }

    /**
     * 获取日期字段值
     * @return 时间戳（秒级），null表示字段不存在或为null
     */
    fun getDateField(item: Item, fieldName: String?): Long? {
        // Maps a field name to the item's epoch-seconds date. Any other name, null included,
        // yields null. Unlike the private methods, this public method has no catch.
        return when (fieldName) {
            "production_date" -> item.production_date
            "expiration_date" -> item.expiration_date
            "purchase_date" -> item.purchase_date
            "open_date" -> item.open_date
            "created_at" -> item.created_at
            "updated_at" -> item.updated_at
            else -> null
        }
    }

    /**
     * 获取数量字段值
     * @return 数量值，null表示字段不存在
     */
    private fun getQuantityField(item: Item, fieldName: String?): Double? {
        // quantity is widened to Double. quantity_used and min_quantity_threshold pass through and
        // may be null, which the caller treats as no trigger.
        return when (fieldName) {
            "quantity" -> item.quantity.toDouble()
            "quantity_used" -> item.quantity_used
            "min_quantity_threshold" -> item.min_quantity_threshold
            // remaining_quantity = quantity * 换算率 - quantity_used（这是一个计算字段）
            "remaining_quantity" -> {
                // A missing rate counts as 1.0 and a missing used amount as 0.0. For example,
                // quantity 4, rate 2.5 and 3 used give 10 − 3 = 7. The result goes negative when
                // more is used than held.
                val quantity = (item.unit_conversion_rate ?: 1.0) * item.quantity
                val used = item.quantity_used ?: 0.0
                quantity - used
            }

            //使用百分比 = quantity_used / (quantity * 换算率) * 100
            "usage_percentage" -> {
                val quantity = (item.unit_conversion_rate ?: 1.0) * item.quantity
                val used = item.quantity_used ?: 0.0
                // A total of zero or below gives 0.0 instead of dividing. For example, quantity 4,
                // rate 2.5 and 3 used give 30.0.
                if (quantity > 0.0) (used / quantity) * 100 else 0.0
            }

            else -> null
        }
    }
}
