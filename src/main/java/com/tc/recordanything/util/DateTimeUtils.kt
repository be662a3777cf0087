/*
 * Converts between epoch timestamps and calendar values in the device's current time zone, formats
 * them as text, parses many date-string shapes back to epoch seconds, and computes day and month
 * boundaries and relative offsets. Most functions take epoch seconds, but toYearMonthDayTriple,
 * cachedYearMonth and currentEpochSeconds work in milliseconds, so callers must match units.
 * Parsing runs parseToUnixSeconds, then parseFlexibleDate, which tries parseEnglishMonthDate, then
 * parseWithPattern over an ordered format list, then parseCustomFormat, stopping at the first
 * success and yielding 0 when all fail. The cache map is process-wide state filled only by
 * cachedYearMonth. DateTimeUtils re-exposes the top-level functions as object methods.
 */
package com.tc.recordanything.util

import com.tc.recordanything.util.log.LogUtil
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Reads the receiver as epoch seconds and keeps only the local calendar date in the system zone,
 * dropping the time of day, so a moment late in the UTC day may land on the next date in a zone
 * east of UTC.
 */
fun Long.toLocalDate(): LocalDate {
    val localDateTime = Instant.fromEpochSeconds(this).toLocalDateTime(TimeZone.currentSystemDefault())
    return LocalDate(
        localDateTime.year,
        localDateTime.monthNumber,
        localDateTime.dayOfMonth
    )
}

fun Long.formatTimestamp(): String {
    // Delegates to formatDateTime, so non-positive values give the same empty string.
    return this.formatDateTime()
}

fun formatDaysRemaining(startDate: Long?, endDate: Long?): String {
    // Zero counts as missing, so an unset date yields "未知" rather than a span measured from 1970.
    if (startDate == null || endDate == null || startDate == 0L || endDate == 0L) {
        return "未知"
    }
    
    return try {
        // Inputs are epoch seconds; scaling both to milliseconds before subtracting keeps the
        // difference in the unit the day divisor below uses.
        val startMillis = startDate * 1000
        val endMillis = endDate * 1000
        val diffMillis = endMillis - startMillis
        
        // An end equal to or before the start counts as expired, so zero remaining time shows
        // "已过期", not "0天".
        if (diffMillis <= 0) {
            "已过期"
        } else {
            // Integer division drops partial days: a 36-hour gap (129,600,000 ms) gives 1, and a
            // 23-hour gap gives 0, shown as "0天".
            val daysRemaining = diffMillis / (24 * 60 * 60 * 1000)
            "${daysRemaining}天"
        }
    } catch (e: Exception) {
        LogUtil.error("Product", "计算日期差失败: startDate=$startDate, endDate=$endDate", e)
        "计算错误"
    }
}

fun Long?.formatDate(): String {
    // Null, zero and negative timestamps all produce an empty string rather than the 1970 epoch
    // date.
    if (this == null || this <= 0L) return ""
    return try {
        // Month and day are not zero-padded here, so 5 March 2024 prints as "2024-3-5", unlike
        // formatLocalDate.
        val localDate = Instant.fromEpochSeconds(this).toLocalDateTime(TimeZone.currentSystemDefault())
        "${localDate.year}-${localDate.monthNumber}-${localDate.dayOfMonth}"
    } catch (_: Exception) {
        ""
    }
}

fun Long?.formatDateTime(): String {
    if (this == null || this <= 0L) return ""
    return try {
        // Date parts stay unpadded while hour, minute and second go through pad2, e.g. "2024-3-5
        // 09:07:02".
        val localDateTime = Instant.fromEpochSeconds(this).toLocalDateTime(TimeZone.currentSystemDefault())
        "${localDateTime.year}-${localDateTime.monthNumber}-${localDateTime.dayOfMonth} ${localDateTime.hour.pad2()}:${localDateTime.minute.pad2()}:${localDateTime.second.pad2()}"
    } catch (_: Exception) {
        ""
    }
}

fun formatLocalDate(date: LocalDate): String {
    // Pads month and day to two digits, giving "2024-03-05".
    return "${date.year}-${date.monthNumber.toString().padStart(2, '0')}-${date.dayOfMonth.toString().padStart(2, '0')}"
}

fun formatLocalDateTime(localDateTime: LocalDateTime): String {
    // Uses only dashes and underscores, with no spaces or colons, e.g. "2024-03-05-09_07_02".
    return "${localDateTime.year}-${localDateTime.monthNumber.pad2()}-${localDateTime.dayOfMonth.pad2()}-${localDateTime.hour.pad2()}_${localDateTime.minute.pad2()}_${localDateTime.second.pad2()}"
}

/**
 * currentEpochSeconds returns milliseconds, so passing it to fromEpochMilliseconds yields the
 * current local time.
 */
fun currentLocalDateTime(): LocalDateTime =
    Instant.fromEpochMilliseconds(currentEpochSeconds()).toLocalDateTime(TimeZone.currentSystemDefault())

fun currentMonth() = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).monthNumber

// Current time in epoch milliseconds.
fun currentEpochSeconds(): Long = Clock.System.now().toEpochMilliseconds()

/**
 * True epoch seconds, the unit most functions here expect, in contrast to currentEpochSeconds.
 */
fun currentTimeSeconds(): Long = Clock.System.now().epochSeconds

fun currentYear() = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).year

/**
 * Returns epoch seconds of local midnight on the day containing timestamp, computed through the
 * system zone.
 */
fun startOfDay(timestamp: Long): Long {
    return try {
        val instant = Instant.fromEpochSeconds(timestamp)
        val date = instant.toLocalDateTime(TimeZone.currentSystemDefault()).date
        date.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
    } catch (e: Exception) {
        LogUtil.error("TimeUtils", "计算当天开始时间失败", e)
        // The fallback rounds down to a multiple of 86400, which is midnight UTC; in a zone with a
        // nonzero offset that differs from local midnight.
        timestamp - (timestamp % 86400)
    }
}

/**
 * Returns null for non-positive input or a conversion failure, so callers handle null instead of
 * getting a 1970 date.
 */
fun Long.toLocalDateIn(timeZone: TimeZone = TimeZone.currentSystemDefault()): LocalDate? {
    if (this <= 0L) return null
    return try {
        Instant.fromEpochSeconds(this).toLocalDateTime(timeZone).date
    } catch (e: Exception) {
        LogUtil.error("IntentAI", "获取LocalDate失败: timestamp=$this", e)
        null
    }
}

/**
 * Finds local midnight on the first day of the following month and subtracts one second, giving
 * the last second of the timestamp's month.
 */
fun endOfMonth(timestamp: Long): Long {
    return try {
        val timestampInstant = Instant.fromEpochSeconds(timestamp)
        val localDateTime = timestampInstant.toLocalDateTime(TimeZone.currentSystemDefault())
        
        // December rolls over to January of the next year: 2024-12-10 gives 2025-01-01 00:00,
        // minus one second is 2024-12-31 23:59:59.
        val nextMonth = if (localDateTime.monthNumber == 12) {
            CartLine(localDateTime.year + 1, 1)
        } else {
            CartLine(localDateTime.year, localDateTime.monthNumber + 1)
        }
        val firstDayOfNextMonth = LocalDate(nextMonth.year, nextMonth.month, 1)
        val firstMoment = firstDayOfNextMonth.atStartOfDayIn(TimeZone.currentSystemDefault())
        val secondsInMonth = firstMoment.epochSeconds
        
        secondsInMonth - 1L
    } catch (e: Exception) {
        LogUtil.error("TimeUtils", "计算月份结束时间失败", e)
        // The fallback takes the current date's month length from CartUiState.daysInMonth and adds
        // the remaining whole days plus 86399 seconds to timestamp.
        val localDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        val daysInMonth = CartUiState.daysInMonth(localDate.monthNumber, localDate.year)
        val currentDay = localDate.dayOfMonth
        timestamp + (daysInMonth - currentDay) * 86400 + 86399
    }
}

/**
 * Returns epoch seconds of local midnight on the first day of the timestamp's month.
 */
fun startOfMonth(timestamp: Long): Long {
    return try {
        val timestampInstant = Instant.fromEpochSeconds(timestamp)
        val localDateTime = timestampInstant.toLocalDateTime(TimeZone.currentSystemDefault())
        val firstDayOfMonth = LocalDate(localDateTime.year, localDateTime.month, 1)
        val firstMoment = firstDayOfMonth.atStartOfDayIn(TimeZone.currentSystemDefault())
        val secondsInMonth = firstMoment.epochSeconds
        
        secondsInMonth
    } catch (e: Exception) {
        LogUtil.error("TimeUtils", "计算月份开始时间失败", e)
        val localDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        val currentDay = localDate.dayOfMonth
        // The fallback subtracts whole days based on the current date's day of month, keeping the
        // timestamp's time of day.
        timestamp - (currentDay - 1) * 86400
    }
}

/**
 * Null or empty gives 0, the same value returned when every parser fails, so callers cannot tell
 * the two apart.
 */
fun String?.parseToUnixSeconds(): Long {
    if (this.isNullOrEmpty()) return 0L
    
    return try {
        // Accepts strict ISO text with a 'T', e.g. "2024-03-05T14:30:00"; only the date is kept,
        // so the result is local midnight of 5 March, not 14:30.
        val localDateTime = LocalDateTime.parse(this)
        val instant = localDateTime.date.atStartOfDayIn(TimeZone.currentSystemDefault())
        instant.toEpochMilliseconds() / 1000
    } catch (e: Exception) {
        try {
            // Any ISO failure goes to the lenient parsers; the inner catch turns anything they
            // throw into 0.
            parseFlexibleDate(this)
        } catch (ex: Exception) {
            LogUtil.warn("DateUtil", "日期解析失败: $this, error: ${ex.message}")
            0L
        }
    }
}

/**
 * Returns the first usable result in a fixed order: English month names, then the numeric formats,
 * then the date-time-offset form.
 */
private fun parseFlexibleDate(dateStr: String): Long {
    return try {
        val cleanedStr = dateStr.trim()
        try {
            // parseEnglishMonthDate throws when nothing matches; the empty catch turns that into
            // falling through to the numeric formats.
            val parsedDate = cleanedStr.parseEnglishMonthDate()
            if (parsedDate > 0L) {
                return parsedDate
            }
        } catch (e: Exception) {
        }
        // Order settles ambiguous input: MM/dd/yyyy precedes dd/MM/yyyy, so "03/04/2024" becomes
        // March 4, while "25/03/2024" fails as month 25 and then parses as 25 March. Time parts in
        // the first two formats are discarded.
        val formats = listOf(
            "yyyy-MM-dd HH:mm:ss",  // 完整格式
            "yyyy-M-d HH:mm:ss",
            "yyyy-MM-dd",
            "yyyy-M-d",
            "yyyy/MM/dd",
            "yyyy.MM.dd",
            "yyyy年MM月dd日",
            "yyyy年M月d日",
            "MM/dd/yyyy",  
            "dd-MM-yyyy",  
            "dd/MM/yyyy",   
            "M/d/yyyy",
            "d-M-yyyy"
        )
        
        for (format in formats) {
            try {
                val localDate = cleanedStr.parseWithPattern(format)
                if (localDate != null) {
                    // Each numeric format yields only a date, so the result is local midnight of
                    // that date in seconds.
                    return localDate.atStartOfDayIn(TimeZone.currentSystemDefault()).toEpochMilliseconds() / 1000
                }
            } catch (e: Exception) {
                continue
            }
        }

        // Reached only when every numeric format returned null; its 0 on failure becomes the
        // overall result.
        cleanedStr.parseCustomFormat()
    } catch (e: Exception) {
        LogUtil.error("DateUtil", "常见日期格式解析失败: $dateStr", e)
        0L
    }
}

/**
 * Expects three space-separated parts, date, time and offset, e.g. "2024-03-05 14:30:00 +0800";
 * parts after the third are ignored.
 */
private fun String.parseCustomFormat(): Long {
    return try {
        if (this.isBlank()) {
            LogUtil.warn("timeUtil", "Empty date string provided")
            return 0L
        }
        
        val parts = this.split(" ")
        if (parts.size < 3) {
            LogUtil.warn("timeUtil", "Invalid date format, need at least 3 parts: $this")
            return 0L
        }
        
        val datePart = parts[0]
        val timePart = parts[1]
        var timeZonePart = parts[2]
        
        // 转换 +0000 到 +00:00
        if (timeZonePart.matches(Regex("^[+-]\\d{4}$"))) {
            // "+0800" becomes "+08:00"; an offset that already has a colon, or a "Z", passes
            // through unchanged.
            val hours = timeZonePart.substring(1, 3)
            val minutes = timeZonePart.substring(3, 5)
            timeZonePart = "${timeZonePart[0]}$hours:$minutes"
        }
        
        // Builds ISO text such as "2024-03-05T14:30:00+08:00"; unlike the other parsers, this
        // keeps the time and the offset instead of using local midnight.
        Instant.parse("${datePart}T${timePart}${timeZonePart}").toEpochMilliseconds() / 1000
    } catch (e: Exception) {
        LogUtil.error("parseCustomFormat", "Failed to parse custom date: $this", e)
        0L
    }
}

/**
 * Returns null when the string does not fit pattern; an impossible date with the right shape, such
 * as "2024-02-30", makes LocalDate throw, which is logged and also becomes null.
 */
private fun String.parseWithPattern(pattern: String): LocalDate? {
    return try {
        when (pattern) {
            "yyyy-MM-dd HH:mm:ss" -> {
                // matches requires the whole string to fit, so any extra text makes this pattern
                // return null.
                if (this.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"))) {
                    val parts = this.split(" ")[0].split("-")
                    LocalDate(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
                } else null
            }
            "yyyy-MM-dd" -> {
                if (this.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) {
                    val parts = this.split("-")
                    LocalDate(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
                } else null
            }
            "yyyy-M-d HH:mm:ss" -> {
                if (this.matches(Regex("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{2}:\\d{2}"))) {
                    val parts = this.split(" ")[0].split("-")
                    LocalDate(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
                } else null
            }
            "yyyy-M-d" -> {
                if (this.matches(Regex("\\d{4}-\\d{1,2}-\\d{1,2}"))) {
                    val parts = this.split("-")
                    LocalDate(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
                } else null
            }
            "yyyy/MM/dd" -> {
                if (this.matches(Regex("\\d{4}/\\d{2}/\\d{2}"))) {
                    val parts = this.split("/")
                    LocalDate(parts[0].toInt(), parts[1].toInt(), parts[2].toInt()) 
                } else null
            }
            "yyyy.MM.dd" -> {
                if (this.matches(Regex("\\d{4}\\.\\d{2}\\.\\d{2}"))) {
                    val parts = this.split(".")
                    LocalDate(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
                } else null
            }
            "yyyy年MM月dd日" -> {
                // find accepts the pattern anywhere in the string, so surrounding text such as a
                // leading label still parses.
                val regex = Regex("(\\d{4})年(\\d{2})月(\\d{2})日")
                val matchResult = regex.find(this)
                if (matchResult != null) {
                    LocalDate(
                        matchResult.groupValues[1].toInt(),
                        matchResult.groupValues[2].toInt(),
                        matchResult.groupValues[3].toInt()
                    )
                } else null
            }
            "yyyy年M月d日" -> {
                val regex = Regex("(\\d{4})年(\\d{1,2})月(\\d{1,2})日")
                val matchResult = regex.find(this)
                if (matchResult != null) {
                    LocalDate(
                        matchResult.groupValues[1].toInt(),
                        matchResult.groupValues[2].toInt(),
                        matchResult.groupValues[3].toInt()
                    )
                } else null
            }
            "dd-MM-yyyy" -> {
                if (this.matches(Regex("\\d{2}-\\d{2}-\\d{4}"))) {
                    val parts = this.split("-")
                    LocalDate(parts[2].toInt(), parts[1].toInt(), parts[0].toInt())
                } else null
            }
            "dd/MM/yyyy" -> {
                if (this.matches(Regex("\\d{2}/\\d{2}/\\d{4}"))) {
                    val parts = this.split("/")
                    LocalDate(parts[2].toInt(), parts[1].toInt(), parts[0].toInt())
                } else null
            }
            "MM/dd/yyyy" -> {
                if (this.matches(Regex("\\d{2}/\\d{2}/\\d{4}"))) {
                    val parts = this.split("/")
                    LocalDate(parts[2].toInt(), parts[0].toInt(), parts[1].toInt())
                } else null
            }
            "d-M-yyyy" -> {
                val regex = Regex("(\\d{1,2})-(\\d{1,2})-(\\d{4})")
                val matchResult = regex.find(this)
                if (matchResult != null) {
                    LocalDate(
                        matchResult.groupValues[3].toInt(),
                        matchResult.groupValues[2].toInt(),
                        matchResult.groupValues[1].toInt()
                    )
                } else null
            }
            "M/d/yyyy" -> {
                // Also find-based; for "3/4/2024" group 1 is the month, giving March 4.
                val regex = Regex("(\\d{1,2})/(\\d{1,2})/(\\d{4})")
                val matchResult = regex.find(this)
                if (matchResult != null) {
                    LocalDate(
                        matchResult.groupValues[3].toInt(),
                        matchResult.groupValues[1].toInt(),
                        matchResult.groupValues[2].toInt()
                    )
                } else null
            }
            else -> null
        }
    } catch (e: Exception) {
        LogUtil.error("DateUtil", "解析模式 $pattern 失败: $this", e)
        null
    }
}

/**
 * Throws instead of returning 0 when nothing matches, and parseFlexibleDate relies on that to move
 * on to the numeric formats.
 */
private fun String.parseEnglishMonthDate(): Long {
    return try {
        // Patterns with AM/PM come before those without, because find can match a prefix: checked
        // first, the last pattern would match "Mar 5, 2024 3:04 PM" without its PM and read hour 3
        // instead of 15.
        val patterns = listOf(
            Regex("([A-Za-z]{3})\\s+(\\d{1,2}),\\s*(\\d{4})\\s+(\\d{1,2}):(\\d{2}):(\\d{2})\\s+([AP]M)"),
            Regex("([A-Za-z]{3})\\s+(\\d{1,2}),\\s*(\\d{4})\\s+(\\d{1,2}):(\\d{2})\\s+([AP]M)"),
            Regex("([A-Za-z]{3})\\s+(\\d{1,2}),\\s*(\\d{4})\\s+(\\d{1,2}):(\\d{2}):(\\d{2})"),
            Regex("([A-Za-z]{3})\\s+(\\d{1,2}),\\s*(\\d{4})\\s+(\\d{1,2}):(\\d{2})")
        )
        
        var matchResult: MatchResult? = null
        var matchedIndex = 0
        
        for ((index, pattern) in patterns.withIndex()) {
            matchResult = pattern.find(this)
            if (matchResult != null) {
                matchedIndex = index
                break
            }
        }
        
        if (matchResult == null) {
            LogUtil.debug("DateUtil", "英文月份格式不匹配: $this")
            throw IllegalArgumentException("Not matching English month format")
        }
        
        // destructured takes groups 1 to 5, which are month, day, year, hour and minute in every
        // pattern.
        val (monthStr, dayStr, yearStr, hourStr, minuteStr) = matchResult.destructured
        // Seconds sit in group 6 only for the patterns that have them; the others default to "00".
        val secondStr = when (matchedIndex) {
            0, 2 -> matchResult.groupValues[6]
            1, 3 -> "00"
            else -> throw IllegalArgumentException("Unsupported format")
        }
        
        // Index of the AM/PM group depends on whether the pattern has seconds
        val ampm = when (matchedIndex) {
            0 -> matchResult.groupValues[7]
            1 -> matchResult.groupValues[6]
            else -> null
        }
        
        val monthMap = mapOf(
            "Jan" to 1, "Feb" to 2, "Mar" to 3, "Apr" to 4,
            "May" to 5, "Jun" to 6, "Jul" to 7, "Aug" to 8,
            "Sep" to 9, "Oct" to 10, "Nov" to 11, "Dec" to 12
        )
        
        // The lookup is case-sensitive, so "Mar" parses but "MAR" or "mar" throws.
        val month = monthMap[monthStr] ?: throw IllegalArgumentException("Invalid month: $monthStr")
        val day = dayStr.toInt()
        val year = yearStr.toInt()
        
        var hour = hourStr.toInt()
        if (ampm != null) {
            // 12-hour conversion: 3 PM gives 15, 12 PM stays 12, and 12 AM gives 0.
            if (ampm.equals("PM", ignoreCase = true) && hour < 12) {
                hour += 12
            } else if (ampm.equals("AM", ignoreCase = true) && hour == 12) {
                hour = 0
            }
        }
        
        val minute = minuteStr.toInt()
        val second = secondStr.toInt()
        
        val localDateTime = LocalDateTime(year, month, day, hour, minute, second)
        // Treats the wall-clock time as being in the system zone before converting it to seconds.
        val instant = localDateTime.toInstant(TimeZone.currentSystemDefault())
        instant.toEpochMilliseconds() / 1000
    } catch (e: Exception) {
        LogUtil.debug("DateUtil", "英文月份格式解析失败: $this, 尝试其他格式")
        throw e
    }
}

/**
 * Unlike most functions here, the receiver is epoch milliseconds; null or non-positive gives
 * (1970, 1, 1) without consulting the time zone.
 */
fun Long?.toYearMonthDayTriple(): Triple<Int, Int, Int> {
    return if (this != null && this > 0) {
        val localDate = Instant.fromEpochMilliseconds(this).toLocalDateTime(TimeZone.currentSystemDefault())
        Triple(localDate.year, localDate.monthNumber, localDate.dayOfMonth)
    } else {
        Triple(1970, 1, 1)
    }
}

/**
 * Shared mutable map keyed by epoch milliseconds; cachedYearMonth adds entries, and nothing here
 * removes them.
 */
@JvmField
val cache = mutableMapOf<Long, Pair<Int, Int>>()

fun Long?.cachedYearMonth(): Pair<Int, Int> {
    // Null is treated as 0 ms, so it shares the cache entry for 0.
    if (this == null) return 0L.cachedYearMonth()  // 如果 null，则递归处理 0L
    // Each distinct millisecond value gets its own entry, so two timestamps in the same month add
    // two keys, and the zone in effect at the first lookup is the one stored.
    return cache.getOrPut(this) { // 使用 this 作为缓存的 key，确保不同的 this 值有独立的缓存
        val ld = Instant.fromEpochMilliseconds(this).toLocalDateTime(TimeZone.currentSystemDefault())
        ld.year to ld.monthNumber
    }
}

fun Long.isSameDay(timestamp2: Long, timeZone: TimeZone = TimeZone.currentSystemDefault()): Boolean {
    // Non-positive inputs are never the same day, even when they are equal.
    if (this <= 0L || timestamp2 <= 0L) return false
    return try {
        val localDate1 = Instant.fromEpochSeconds(this).toLocalDateTime(timeZone).date
        val localDate2 = Instant.fromEpochSeconds(timestamp2).toLocalDateTime(timeZone).date
        localDate1 == localDate2
    } catch (e: Exception) {
        LogUtil.error("IntentAI", "判断同一天失败: timestamp1=$this, timestamp2=$timestamp2", e)
        false
    }
}

fun String?.normalizeTimeUnit(): String? {
    // Null or blank gives null, which relativeTimeToUnix treats as no unit.
    if (this == null || this.isBlank()) return null
    
    val lower = this.trim().lowercase()
    // Matches the trimmed lowercase form, where "m" means minute and a month needs "mo", "mth" or
    // "month"; unrecognised input comes back as the original untrimmed string.
    val result = when (lower) {
        "day", "days", "d", "天" -> "day"
        "hour", "hours", "hr", "h", "小时" -> "hour"
        "minute", "minutes", "min", "m", "分钟" -> "minute"
        "second", "seconds", "sec", "s", "秒" -> "second"
        "week", "weeks", "wk", "w", "周" -> "week"
        "month", "months", "mo", "mth", "月" -> "month"
        "year", "years", "yr", "y", "年" -> "year"
        else -> this
    }
    
    LogUtil.debug("IntentAI", "normalizeTimeUnit: input=$this -> $result")
    return result
}

/**
 * Returns the current epoch seconds shifted by delta units; a missing delta or unit returns now
 * unchanged.
 */
fun relativeTimeToUnix(delta: Int?, unit: String?): Long {
    val now = currentTimeSeconds()
    val normalizedTimeUnit = unit.normalizeTimeUnit()
    if (delta == null || normalizedTimeUnit.isNullOrBlank()) {
        LogUtil.debug("IntentAI", "getUsageUnixTsByDeltaAndUnit: delta/unit为空，使用当前时间 now=$now")
        return now
    }
    // Months and years are fixed spans of 30 and 365 days, not calendar steps; an unknown unit
    // gets 0, so the result is now.
    val secondsPerUnit = when (normalizedTimeUnit) {
        "day" -> 24 * 60 * 60
        "hour" -> 60 * 60
        "minute" -> 60
        "second" -> 1
        "week" -> 7 * 24 * 60 * 60
        "month" -> 30 * 24 * 60 * 60
        "year" -> 365 * 24 * 60 * 60
        else -> 0
    }
    // Example: delta = -2 with unit "Days" normalises to "day" and gives now - 172800.
    val ts = now + delta * secondsPerUnit
    LogUtil.debug("IntentAI", "getUsageUnixTsByDeltaAndUnit: now=$now, delta=$delta $normalizedTimeUnit, secondsPerUnit=$secondsPerUnit, ts=$ts")
    return ts
}

/**
 * Zero-pads single digits, so 7 becomes "07"; values with two or more digits pass unchanged.
 */
fun Int.pad2(): String = toString().padStart(2, '0')

/**
 * Object-style access to the functions above, the form callers use (DateTimeUtils.formatDate(ts)).
 * Extension receivers become the first parameter.
 */
object DateTimeUtils {
    fun toLocalDate(timestamp: Long) = timestamp.toLocalDate()
    // Uses the system default zone, the extension's default argument.
    fun toLocalDateIn(timestamp: Long) = timestamp.toLocalDateIn()
    fun formatTimestamp(timestamp: Long) = timestamp.formatTimestamp()
    fun formatDate(timestamp: Long?) = timestamp.formatDate()
    fun formatDateTime(timestamp: Long?) = timestamp.formatDateTime()
    fun parseToUnixSeconds(text: String?) = text.parseToUnixSeconds()
    fun toYearMonthDayTriple(millis: Long?) = millis.toYearMonthDayTriple()
    fun cachedYearMonth(millis: Long?) = millis.cachedYearMonth()
    // Compares dates in the system default zone, the extension's default.
    fun isSameDay(timestamp1: Long, timestamp2: Long) = timestamp1.isSameDay(timestamp2)
    fun formatDaysRemaining(startDate: Long?, endDate: Long?) = com.tc.recordanything.util.formatDaysRemaining(startDate, endDate)
    fun formatLocalDate(date: LocalDate) = com.tc.recordanything.util.formatLocalDate(date)
    fun currentMonth() = com.tc.recordanything.util.currentMonth()
    // Despite the name, returns milliseconds, the same as the top-level function.
    fun currentEpochSeconds() = com.tc.recordanything.util.currentEpochSeconds()
    fun currentTimeSeconds() = com.tc.recordanything.util.currentTimeSeconds()
    fun currentYear() = com.tc.recordanything.util.currentYear()
    fun startOfDay(timestamp: Long) = com.tc.recordanything.util.startOfDay(timestamp)
    fun startOfMonth(timestamp: Long) = com.tc.recordanything.util.startOfMonth(timestamp)
    fun endOfMonth(timestamp: Long) = com.tc.recordanything.util.endOfMonth(timestamp)
    fun relativeTimeToUnix(delta: Int?, unit: String?) = com.tc.recordanything.util.relativeTimeToUnix(delta, unit)
}
