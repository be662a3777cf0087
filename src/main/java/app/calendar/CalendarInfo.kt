package app.calendar

/**
 * 日历事件信息
 * @param eventName 事件名称
 * @param eventDescription 事件描述
 * @param eventLocation 事件位置
 * @param participants 事件参与者
 * @param msFromNow startTime与当前时间距离的毫秒数
 */
data class CalendarInfo(
    val eventName: String,
    val eventDescription: String,
    val eventLocation: String,
    val participants: List<String>?,
    val msFromNow: Long
)
