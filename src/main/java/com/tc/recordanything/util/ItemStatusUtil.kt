/*
 * Builds time-based strings and classifies Item objects by status: a local yyyyMMddHHmmss key, a
 * 26-character ID whose first 10 characters encode the current epoch milliseconds and whose last
 * 16 are random, and two status checks in which the completion check depends on the active check.
 * The ItemStatusUtil object forwards to these top-level functions unchanged.
 */
package com.tc.recordanything.util

import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import product.Item
import java.security.SecureRandom

/**
 * 获取当前系统本地时间的字符串（yyyyMMddHHmmss）
 */
fun currentTimestampKey(): String {
    val zone = Clock.System.now()
    val dateTime = zone.toLocalDateTime(TimeZone.currentSystemDefault())
    val y = dateTime.year
    // Month, day and time fields are zero-padded to two digits so the key keeps a fixed width and
    // sorts in time order; month 3 becomes 03 and second 7 becomes 07, while the year is not
    // padded.
    val month = dateTime.monthNumber.toString().padStart(2, '0')
    val day = dateTime.dayOfMonth.toString().padStart(2, '0')
    val hour = dateTime.hour.toString().padStart(2, '0')
    val minute = dateTime.minute.toString().padStart(2, '0')
    val second = dateTime.second.toString().padStart(2, '0')
    return "$y$month$day$hour$minute$second"
}

private const val ULID_ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
private val ulidRandom = SecureRandom()

/**
 * 生成新的 ID 字符串
 *
 * A ULID: 48-bit epoch milliseconds then 80 random bits, as 26 Crockford base32 characters.
 */
fun newRandomId(): String {
    val time = Clock.System.now().toEpochMilliseconds()
    val chars = CharArray(26)
    // Each of the first 10 characters takes 5 bits of the timestamp, most significant first: the
    // shift runs from 45 at i=0 down to 0 at i=9, and the mask 31 keeps 5 bits, so the low 50 bits
    // are covered.
    for (i in 0 until 10) chars[i] = ULID_ALPHABET[((time ushr (45 - 5 * i)) and 31L).toInt()]
    for (i in 10 until 26) chars[i] = ULID_ALPHABET[ulidRandom.nextInt(32)]
    return String(chars)
}

/**
 * 判断物品是否为活跃状态（status == 10000）
 */
fun Item.isActiveItem(): Boolean = status == 10000L

/**
 * 判断物品是否已完成
 *
 * 非活跃状态，且 expiration_date 为 null 或不大于 0 时返回 true。
 */
fun Item.isCompleted(): Boolean {
    if (!isActiveItem()) {
        // An inactive item counts as completed unless it has a positive expiration_date; an active
        // item is never completed.
        if (expiration_date != null && expiration_date!! > 0L) return false
        return true
    }
    return false
}

/**
 * Object-style access to the functions above, the form callers use (ItemStatusUtil.newRandomId()).
 */
object ItemStatusUtil {
    fun newRandomId() = com.tc.recordanything.util.newRandomId()
    fun currentTimestampKey() = com.tc.recordanything.util.currentTimestampKey()
    fun isActiveItem(item: Item) = item.isActiveItem()
    fun isCompleted(item: Item) = item.isCompleted()
}
