package calendar

import app.calendar.CalendarInfo
import com.tc.recordanything.platform.KmpCalendarManager
import kotlinx.datetime.Clock

/**
 * 物品提醒的设备日历事件：创建、删除、查询与清理（经 KmpCalendarManager 写入 CalendarContract）
 * Every event title starts with TITLE_PREFIX, so the app's own events can be found and cleared.
 */
class CalendarEventService {
    companion object {
        const val TITLE_PREFIX = "【物品提醒】"
    }

    /**
     * 创建一条提醒事件，reminderTime 为提醒时刻（秒级时间戳）
     * @return 日历事件ID，失败（无权限、无日历等）时为 null
     */
    fun createReminderEvent(
        itemName: String,
        locationName: String?,
        remainingQuantity: String,
        reminderTime: Long,
        daysBefore: Int,
        hour: Int,
        minute: Int,
        timeSlot: String,
    ): String? {
        val description = buildString {
            appendLine("物品：$itemName")
            if (remainingQuantity.isNotBlank()) appendLine("剩余：$remainingQuantity")
            if (!locationName.isNullOrBlank()) appendLine("位置：$locationName")
            append("提前${daysBefore}天提醒，$timeSlot ${hour}:${minute.toString().padStart(2, '0')}")
        }
        val eventId = KmpCalendarManager.addCalendarEvent(
            CalendarInfo(
                eventName = "$TITLE_PREFIX$itemName ${daysBefore}天后到期",
                eventDescription = description,
                eventLocation = locationName ?: "",
                participants = null,
                msFromNow = reminderTime * 1000 - Clock.System.now().toEpochMilliseconds(),
            )
        )
        return eventId.ifBlank { null }
    }

    fun deleteEvent(eventId: String): Boolean = KmpCalendarManager.deleteEvent(eventId)

    /** 本应用创建的日历事件（ID, 标题） */
    fun getEvents(): List<Pair<Long, String>> = KmpCalendarManager.searchEvents(TITLE_PREFIX)

    /** 删除本应用创建的全部日历事件 */
    fun cleanupEvents(): Boolean = KmpCalendarManager.deleteEventsByPrefix(TITLE_PREFIX)
}
