/*
 * Converts shelf life between hours and year, month, day and hour units, always treating a year as
 * 365 days and a month as 30 days. bestUnitPair and formatHoursText pick the largest unit that
 * divides the hours exactly. convertHoursToUnit and parseToHours move a value between hours and a
 * chosen unit, and toHours does the same for unit names in text. resolveInputMode and
 * computeExpirationTime both require a positive production date and a positive shelf life.
 */
package com.tc.recordanything.util

import com.tc.recordanything.datamodel.model.ExpiryInputMode
import com.tc.recordanything.util.log.LogUtil
import product.Item
import kotlin.math.abs

/**
 * 输入模式判断工具类
 *
 * 用于根据生产日期、保质期小时数等字段
 * 判断保质期在UI中应该以哪种模式（输入或计算）展示
 */
object ExpiryCalculationUtil {

    /**
     * 根据保质期小时数选择合适的单位
     */
    fun unitFromHours(shelfLifeHours: Double?): ExpiryInputUnit {
        // Missing or non-positive hours default to the day unit; otherwise the unit is the one
        // bestUnitPair picks.
        if (shelfLifeHours == null || shelfLifeHours <= 0) return ExpiryInputUnit.DAY
        return bestUnitPair(shelfLifeHours).first
    }

    /**
     * 根据小时数返回能整除的最大单位与对应数值
     */
    fun bestUnitPair(hours: Double?): Pair<ExpiryInputUnit, String> {
        if (hours == null || hours <= 0.0) {
            LogUtil.logger.debug("ExpiryCalculationUtil", "保质期小时数为空或无效: $hours")
            return ExpiryInputUnit.DAY to ""
        }

        LogUtil.logger.debug("ExpiryCalculationUtil", "开始计算最佳单位，输入小时数: $hours")

        val years = hours / (24 * 365)
        // The bound check rejects infinite quotients, and the remainder test keeps only whole
        // counts: 17520 hours gives year "2", while 8784 hours is 12.2 months and ends as day
        // "366".
        if (abs(years) <= Double.MAX_VALUE && years >= 1 && years % 1.0 == 0.0) {
            val value = years.toInt()
            LogUtil.logger.debug("ExpiryCalculationUtil", "使用年单位: $value 年")
            return ExpiryInputUnit.YEAR to value.toString()
        }

        // Years are tested first, so 8760 hours reads as 1 year rather than as months; 1440 hours
        // gives month "2".
        val months = hours / (24 * 30)
        if (abs(months) <= Double.MAX_VALUE && months >= 1 && months % 1.0 == 0.0) {
            val value = months.toInt()
            LogUtil.logger.debug("ExpiryCalculationUtil", "使用月单位: $value 月")
            return ExpiryInputUnit.MONTH to value.toString()
        }

        val days = hours / 24
        if (abs(days) <= Double.MAX_VALUE && days >= 1 && days % 1.0 == 0.0) {
            val value = days.toInt()
            LogUtil.logger.debug("ExpiryCalculationUtil", "使用天单位: $value 天")
            return ExpiryInputUnit.DAY to value.toString()
        }

        LogUtil.logger.debug("ExpiryCalculationUtil", "使用小时单位: ${hours.toInt()} 小时")
        // Hours that are not a whole number of days end here, and toInt drops any fraction: 36.0
        // gives "36" and 1.5 gives "1".
        return ExpiryInputUnit.HOUR to hours.toInt().toString()
    }

    /**
     * 根据生产日期和保质期小时数计算过期时间
     */
    fun computeExpirationTime(item: Item): Long? {
        // A missing or non-positive production date or shelf life returns null; past this check,
        // both values are positive.
        if ((item.production_date ?: 0L) <= 0L || (item.shelf_life_hours ?: 0.0) <= 0.0) return null
        return try {
            // Shelf life is converted to seconds before the addition, so production_date is
            // treated as a seconds value: 1000 plus 2.5 hours gives 1000 + 9000 = 10000.
            val shelfLifeSeconds = (item.shelf_life_hours!! * 3600).toLong()
            val expirationTime = item.production_date!! + shelfLifeSeconds
            return expirationTime
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 将任意时间单位转换为小时数
     */
    fun toHours(value: Int, timeunit: String): Long {
        // Names are matched after lowercasing, and the Long literals keep the products from
        // overflowing Int: "Days" with value 2 gives 48.
        return when (timeunit.lowercase()) {
            "时", "小时", "hour", "hours" -> value.toLong()
            "天", "day", "days" -> value * 24L
            "月", "month", "months" -> value * 30L * 24L
            "年", "year", "years" -> value * 365L * 24L
            else -> {
                // An unknown unit is logged and its count is returned unchanged as hours.
                LogUtil.logger.warn("IntentAI", "未知时间单位: $timeunit，按小时处理")
                value.toLong()
            }
        }
    }

    /**
     * 根据生产日期和保质期小时数判断输入模式
     */
    fun resolveInputMode(productionDate: Long?, shelfLifeHours: Double?): ExpiryInputMode {
        // Calculate is chosen only when both values are positive, the same condition
        // computeExpirationTime needs; nulls or zeros select Direct.
        val mode = if ((productionDate ?: 0L) > 0 && (shelfLifeHours ?: 0.0) > 0) {
            ExpiryInputMode.Calculate
        } else {
            ExpiryInputMode.Direct
        }
        LogUtil.logger.debug(
            "ExpiryCalculationUtil",
            "判断输入模式: productionDate=$productionDate, shelfLifeHours=$shelfLifeHours -> $mode"
        )
        return mode
    }

    /**
     * 格式化小时数为文本描述
     */
    fun formatHoursText(hours: Double): String {
        // 优先使用年单位
        if (hours >= 24 * 365 && hours % (24 * 365) == 0.0) {
            // Same whole-unit priority as bestUnitPair, but as text with a space before the unit:
            // 720 gives "1 月", 50 gives "50 小时".
            val years = (hours / (24 * 365)).toInt()
            return "$years 年"
        }

        // 其次使用月单位
        if (hours >= 24 * 30 && hours % (24 * 30) == 0.0) {
            val months = (hours / (24 * 30)).toInt()
            return "$months 月"
        }

        // 然后使用天单位
        if (hours >= 24 && hours % 24 == 0.0) {
            val days = (hours / 24).toInt()
            return "$days 天"
        }

        // 默认使用小时单位
        return "${hours.toInt()} 小时"
    }

    /**
     * 将小时数转换为指定单位的数值
     *
     * @param hours 小时数
     * @param unit 目标单位
     * @return 转换后的数值字符串
     */
    fun convertHoursToUnit(hours: Double?, unit: ExpiryInputUnit): String {
        if (hours == null || hours <= 0) {
            return ""
        }

        return try {
            val value = when (unit) {
                ExpiryInputUnit.HOUR -> hours
                ExpiryInputUnit.DAY -> hours / 24
                ExpiryInputUnit.MONTH -> hours / 720
                ExpiryInputUnit.YEAR -> hours / 8760
            }
            // toInt truncates, so 36 hours in days gives "1" and 700 hours in months gives "0".
            val result = value.toInt().toString()
            LogUtil.logger.debug("ExpiryCalculationUtil", "小时数转换: $hours 小时 -> $result $unit")
            result
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("ExpiryCalculationUtil", "小时数转换失败: $hours", e)
            ""
        }
    }

    /**
     * 将用户输入的值转换为小时数
     *
     * @param value 用户输入的数值字符串
     * @param unit 当前单位
     * @return 转换后的小时数，转换失败时返回null
     */
    fun parseToHours(value: String, unit: ExpiryInputUnit): Double? {
        // Blank input gives null; unlike convertHoursToUnit, fractions are kept, so "1.5" days
        // gives 36.0 hours.
        if (value.isBlank()) {
            return null
        }

        return try {
            val parsedValue = value.toDouble()
            val hours = when (unit) {
                ExpiryInputUnit.HOUR -> parsedValue
                ExpiryInputUnit.DAY -> parsedValue * 24
                ExpiryInputUnit.MONTH -> parsedValue * 720
                ExpiryInputUnit.YEAR -> parsedValue * 8760
            }
            LogUtil.logger.debug("ExpiryCalculationUtil", "单位转换: $value $unit -> $hours 小时")
            hours
        } catch (e: NumberFormatException) {
            LogUtil.logger.errorWithThrowable("ExpiryCalculationUtil", "输入值转换失败: $value", e)
            null
        }
    }
}
