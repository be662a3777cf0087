/*
 * Wraps the Android calendar content provider in static companion functions that check READ and
 * WRITE calendar permissions, insert an event with a 15-minute reminder, find and delete events by
 * title prefix, and list calendars. Every provider call goes through the content resolver of the
 * context from AppContextHolder, and most functions fall back to an empty or false result when
 * that context is missing or a call throws. Permission requests use one launcher, registered
 * lazily on the application's activity result registry. Its callback writes a shared nullable
 * flag, which the suspend request polls until it is set. requestCalendarPermissions is the
 * callback entry point and skips the request when both permissions are already granted.
 */
package com.tc.recordanything.platform

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CalendarContract
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.tc.recordanything.util.log.LogUtil
import com.tc.recordanything.view.ReminderApplication
import appcontext.AppContextHolder
import app.calendar.CalendarInfo
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Android 平台的日历管理器实现
 */
abstract class KmpCalendarManager {
    /**
     * All state and functions live in the companion, so callers use KmpCalendarManager.x directly
     * and never need an instance of the abstract class.
     */
    companion object {

        /**
         * Used as the insert target for new events; deletions build their own event URIs from
         * CalendarContract.Events.CONTENT_URI.
         */
        val eventsUri: Uri = CalendarContract.Events.CONTENT_URI
        /**
         * Used both to insert the reminder for a new event and to delete reminders by event id.
         */
        val remindersUri: Uri = CalendarContract.Reminders.CONTENT_URI

        /**
         * Kotlin's lazy runs the registration once, on first use rather than at class load, and
         * hands back the same launcher after that, so the "calendar_permission" key is registered
         * only once.
         */
        private val permissionRequest: Lazy<ActivityResultLauncher<Array<String>>> =
            lazy { createPermissionRequest() }

        // 存储权限请求结果的变量
        private var permissionGranted: Boolean? = null

        /**
         * 1. 专门用于权限请求的注册方法
         */
        @SuppressLint("ContextCastToActivity")
        private fun createPermissionRequest(): ActivityResultLauncher<Array<String>> {
            // This throws if the application has no registry yet, and the failure reaches the
            // caller of launch in requestCalendarPermission.
            return ReminderApplication.instance.getActivityResultRegistryOwner()
                .register(
                    "calendar_permission",
                    ActivityResultContracts.RequestMultiplePermissions()
                ) { result: Map<String, Boolean> ->
                    // 处理权限回调结果
                    onPermissionResult(result)
                }
        }

        /**
         * Combines the launcher's map into one flag; a permission absent from the map counts as
         * denied, so {READ_CALENDAR=true} alone gives false.
         */
        private fun onPermissionResult(result: Map<String, Boolean>) {
            val readPermission = result[Manifest.permission.READ_CALENDAR] ?: false
            val writePermission = result[Manifest.permission.WRITE_CALENDAR] ?: false
            val permissionGranted = readPermission && writePermission

            LogUtil.logger.debug(
                "KmpCalendarManager",
                "权限请求结果: READ=$readPermission, WRITE=$writePermission"
            )

            // Writes the companion property rather than the local of the same name; setting it
            // non-null is what ends the polling loop in requestCalendarPermission.
            this.permissionGranted = permissionGranted
        }

        /**
         * 2. 延迟初始化
         * 每次调用都会返回同一个实例，避免重复注册
         */
        private fun loadPermissionRequest(): ActivityResultLauncher<Array<String>> {
            // The first call triggers the lazy registration in createPermissionRequest; later
            // calls reuse that launcher.
            return permissionRequest.value
        }

        /**
         * Returns the provider's new event id as a string, or "" when permission is missing, no
         * calendar exists, the insert yields no URI, or any exception is thrown.
         */
        fun addCalendarEvent(eventInfo: CalendarInfo): String {
            if (!hasCalendarPermission()) {
                LogUtil.logger.warn("KmpCalendarManager","添加日历事件失败：无权限")
                return ""
            }

            // 获取默认日历
            val calendars = listCalendars()
            // listCalendars also returns an empty list when no context is available, which lands
            // here too.
            if (calendars.isEmpty()) {
                LogUtil.logger.warn("KmpCalendarManager","添加日历事件失败：无可用日历")
                return ""
            }

            // The start time is now plus the event's offset from now, both in milliseconds.
            val triggerTime = Clock.System.now().toEpochMilliseconds() + eventInfo.msFromNow
            // Worked example: with msFromNow = 3,600,000 and now = T, DTSTART is T + 3,600,000 and
            // DTEND is T + 4,500,000.
            val values = ContentValues().apply {
                // Calendar order follows the provider's default query order, because the calendar
                // query passes no sort order.
                put(
                    CalendarContract.Events.CALENDAR_ID,
                    firstWritableCalendarId() ?: calendars.first().first // 使用第一个可写日历
                )
                // Title, description and location are copied unchanged from CalendarInfo.
                put(CalendarContract.Events.TITLE, eventInfo.eventName)
                put(CalendarContract.Events.DESCRIPTION, eventInfo.eventDescription)
                put(CalendarContract.Events.EVENT_LOCATION, eventInfo.eventLocation)
                put(CalendarContract.Events.DTSTART, triggerTime)
                // 15 * 60 * 1000 = 900,000 ms, so every event lasts exactly 15 minutes from its
                // start.
                put(CalendarContract.Events.DTEND, triggerTime + 15 * 60 * 1000) // 持续15分钟
                // Start and end zones both use the device's current default zone id, read at
                // insert time.
                put(
                    CalendarContract.Events.EVENT_TIMEZONE,
                    TimeZone.currentSystemDefault().id
                )
                put(
                    CalendarContract.Events.EVENT_END_TIMEZONE,
                    TimeZone.currentSystemDefault().id
                )
                // HAS_ALARM is set before any reminder row exists; the reminder is inserted
                // separately once the event id is known.
                put(CalendarContract.Events.HAS_ALARM, 1)
            }

            return try {
                // The provider returns a content URI whose last path segment is the new row's
                // numeric id.
                val uri = AppContextHolder.get()?.contentResolver?.insert(eventsUri, values)
                val eventId = uri?.lastPathSegment ?: ""

                // 添加提醒
                if (eventId.isNotBlank()) {
                    // The Boolean from addReminder is ignored, so the event id is returned even if
                    // the reminder insert fails.
                    addReminder(eventId)
                    LogUtil.logger.debug("KmpCalendarManager","添加事件成功，事件ID：$eventId")
                }
                eventId
            } catch (e: SecurityException) {
                // SecurityException is caught before the general Exception only to log a distinct
                // message; both paths return "".
                LogUtil.logger.errorWithThrowable("KmpCalendarManager","添加日历事件权限不足", e)
                ""
            }catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("KmpCalendarManager","添加日历事件失败", e)
                ""
            }
        }

        /**
         * Returns the id of the first calendar whose access level is at least contributor, in the
         * provider's default order, or null when no row matches, the cursor is null, or there is
         * no context.
         */
        private fun firstWritableCalendarId(): Long? {
            val cursor = AppContextHolder.get()?.contentResolver?.query(
                CalendarContract.Calendars.CONTENT_URI,
                arrayOf(CalendarContract.Calendars._ID),
                "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= ?",
                arrayOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR.toString()),
                null
            )
            cursor?.use {
                // Returning from inside use still closes the cursor before the function exits.
                if (it.moveToFirst()) return it.getLong(0)
            }
            return null
        }

        /**
         * 添加提醒
         */
        fun addReminder(eventId: String): Boolean {
            // eventId.toLong() throws NumberFormatException for a non-numeric id such as "", and
            // the catch turns that into false.
            return try {
                val values = ContentValues().apply {
                    put(CalendarContract.Reminders.EVENT_ID, eventId.toLong())
                    // The alert fires 15 minutes before DTSTART; an event starting at now + 60 min
                    // alerts at now + 45 min.
                    put(CalendarContract.Reminders.MINUTES, 15) // 提前15分钟
                    put(
                        CalendarContract.Reminders.METHOD,
                        CalendarContract.Reminders.METHOD_ALERT
                    )
                }
                val uri =
                    AppContextHolder.get()?.contentResolver?.insert(remindersUri, values)
                // True only when the provider returned a URI for the new reminder row.
                uri != null
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("KmpCalendarManager","添加日历提醒失败", e)
                false
            }
        }

        /**
         * 删除以指定前缀开头的日历事件
         * @param prefix 日历事件标题前缀
         * @return 是否删除成功
         */
        fun deleteEventsByPrefix(prefix: String): Boolean {
            // Returns true whenever the query and loop finish, even if nothing matched; false only
            // for missing permission or a thrown exception.
            if (!hasCalendarPermission()) {
                LogUtil.logger.warn("KmpCalendarManager","没有日历权限，无法删除事件")
                return false
            }

            var deletedCount = 0

            try {
                val contentResolver = AppContextHolder.get()?.contentResolver

                // 查询以指定前缀开头的日历事件
                val projection = arrayOf(
                    CalendarContract.Events._ID,
                    CalendarContract.Events.TITLE
                )

                // LIKE with a trailing % matches titles that start with prefix; a % or _ inside
                // prefix also acts as a wildcard.
                val selection = "${CalendarContract.Events.TITLE} LIKE ?"
                val selectionArgs = arrayOf("$prefix%")

                val cursor = contentResolver?.query(
                    CalendarContract.Events.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null
                )

                // Each matching row is deleted by its own id-based URI while the query cursor is
                // still open.
                cursor?.use {
                    while (it.moveToNext()) {
                        val eventId = it.getLong(it.getColumnIndexOrThrow(CalendarContract.Events._ID))
                        val title = it.getString(it.getColumnIndexOrThrow(CalendarContract.Events.TITLE))

                        LogUtil.logger.debug("KmpCalendarManager","找到匹配事件: $title, ID: $eventId")

                        // 构建事件URI
                        val eventUri = ContentUris.withAppendedId(
                            CalendarContract.Events.CONTENT_URI,
                            eventId
                        )

                        // 删除日历事件
                        val rowsDeleted = contentResolver!!.delete(
                            eventUri,
                            null,
                            null
                        )

                        // Only rows the provider reports as removed are counted, and the count is
                        // only logged.
                        if (rowsDeleted > 0) {
                            deletedCount++
                            LogUtil.logger.debug("KmpCalendarManager","成功删除事件: $title")
                        }
                    }
                }

                LogUtil.logger.debug("KmpCalendarManager","共删除 $deletedCount 个以 '$prefix' 开头的事件")
                return true
            } catch (e: SecurityException) {
                LogUtil.logger.errorWithThrowable("KmpCalendarManager","安全异常，删除事件失败", e)
                return false
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("KmpCalendarManager","删除事件失败", e)
                return false
            }
        }

        /**
         * Deletes every reminder row tied to this event id; the id is passed as a selection
         * argument, not parsed, and the result is false when nothing was deleted, the context is
         * missing, or an exception occurs.
         */
        fun deleteReminders(eventId: String): Boolean {
            return try {
                val deleted = AppContextHolder.get()?.contentResolver?.delete(
                    remindersUri,
                    "${CalendarContract.Reminders.EVENT_ID} = ?",
                    arrayOf(eventId)
                ) ?: 0
                deleted > 0
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("KmpCalendarManager","删除日历提醒失败", e)
                false
            }
        }

        /**
         * Returns (id, title) pairs for events whose title starts with prefix, sorted by start
         * time from newest to oldest; missing permission or any exception gives an empty list.
         */
        fun searchEvents(prefix: String): List<Pair<Long, String>> {
            if (!hasCalendarPermission()) {
                return emptyList()
            }

            val events = mutableListOf<Pair<Long, String>>()

            try {
                val projection = arrayOf(
                    CalendarContract.Events._ID,
                    CalendarContract.Events.TITLE,
                    CalendarContract.Events.DTSTART
                )

                // The same prefix LIKE filter as deleteEventsByPrefix, so both functions select
                // the same set of events.
                val selection = "${CalendarContract.Events.TITLE} LIKE ?"
                val selectionArgs = arrayOf("$prefix%")

                val cursor = AppContextHolder.get()?.contentResolver?.query(
                    CalendarContract.Events.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    CalendarContract.Events.DTSTART + " DESC"
                )

                cursor?.use {
                    while (it.moveToNext()) {
                        val eventId = it.getLong(it.getColumnIndexOrThrow(CalendarContract.Events._ID))
                        val title = it.getString(it.getColumnIndexOrThrow(CalendarContract.Events.TITLE))
                        events.add(eventId to title)
                    }
                }

                LogUtil.logger.debug("KmpCalendarManager","找到 ${events.size} 个以 '$prefix' 开头的事件")
                return events
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("KmpCalendarManager","搜索事件失败", e)
                return emptyList()
            }
        }

        /**
         * 列出日历
         */
        fun listCalendars(): List<Pair<Long, String>> {
            // No selection is passed, so this lists every calendar the provider exposes, including
            // read-only ones; addCalendarEvent uses it only to check that one exists and as the
            // fallback id.
            val projection = arrayOf(
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
            )

            val cursor = AppContextHolder.get()?.contentResolver?.query(
                CalendarContract.Calendars.CONTENT_URI,
                projection,
                null,
                null,
                null
            )

            val calendars = mutableListOf<Pair<Long, String>>()

            cursor?.use {
                while (it.moveToNext()) {
                    val id =
                        it.getLong(it.getColumnIndexOrThrow(CalendarContract.Calendars._ID))
                    val name =
                        it.getString(it.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME))
                    calendars.add(id to name)
                }
            }

            // The list is empty when the context or cursor is null, and addCalendarEvent treats
            // that as having no calendar.
            LogUtil.logger.debug("KmpCalendarManager","找到 ${calendars.size} 个可用日历")
            return calendars
        }

        /**
         * 检查是否有日历权限（READ+WRITE）
         */
        fun hasCalendarPermission(): Boolean {
            // Without a context the check reports false rather than asking the system.
            val context = AppContextHolder.get() ?: return false

            val readGranted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED

            val writeGranted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED

            LogUtil.logger.debug("KmpCalendarManager","权限检查: READ=$readGranted, WRITE=$writeGranted")
            // Both permissions must be granted; a read-only grant still counts as no permission
            // for every guarded function.
            return readGranted && writeGranted
        }

        /**
         * 打开应用设置页面
         */
        fun openAppSettings() {
            val context = AppContextHolder.get() ?: return

            // Opens this app's details page in system settings, where the user can grant
            // permissions after a denial.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", context.packageName, null)
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, and AppContextHolder's context is not guaranteed to be
                // an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Reminders are deleted first and their result is ignored, so an event with no reminders
         * is still removed; the result reflects only the event row, e.g. id "42" deletes
         * .../events/42.
         */
        fun deleteEvent(eventId: String): Boolean {
            if (!hasCalendarPermission()) return false

            return try {
                // 同时删除关联的提醒
                deleteReminders(eventId)

                // 删除事件
                val uri = CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(eventId).build()
                val deleted = AppContextHolder.get()?.contentResolver?.delete(
                    uri, null, null
                ) ?: 0
                deleted > 0
            } catch (e: SecurityException) {
                LogUtil.logger.errorWithThrowable("KmpCalendarManager","删除日历事件权限不足", e)
                false
            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("KmpCalendarManager","删除日历事件失败", e)
                false
            }
        }

        /**
         * 2. 触发权限请求（协程方式）
         */
        suspend fun requestCalendarPermission(): Boolean = suspendCancellableCoroutine { continuation ->
            LogUtil.logger.debug("KmpCalendarManager", "开始协程权限请求")

            // 重置权限状态
            permissionGranted = null

            // 1. 启动权限请求
            loadPermissionRequest().launch(
                arrayOf(
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
                )
            )

            // 2. 在协程中轮询权限结果
            val job = GlobalScope.launch {
                // 轮询等待权限结果
                while (permissionGranted == null) {
                    // Polls every 100 ms; because the flag is reset to null before launch, an
                    // earlier request's result cannot end this loop, which exits only when
                    // onPermissionResult writes a value or the job is cancelled.
                    delay(100) // 每100ms检查一次
                }

                // The loop has just seen a non-null value, so the elvis fallback only satisfies
                // the nullable type.
                val granted = permissionGranted ?: false
                LogUtil.logger.debug("KmpCalendarManager", "轮询获取权限结果: $granted")

                // Resumes the suspended caller with the combined READ and WRITE result from
                // onPermissionResult.
                continuation.resume(granted)
            }

            // 3. 处理协程取消
            continuation.invokeOnCancellation {
                LogUtil.logger.debug("KmpCalendarManager", "权限请求被取消")
                // Cancelling the caller's coroutine also stops the polling job, so no later resume
                // is attempted.
                job.cancel()
            }
        }

        /**
         * The callback runs on the caller's thread when permission already exists; otherwise it
         * runs from a GlobalScope coroutine on the default dispatcher, not on the main thread.
         */
        fun requestCalendarPermissions(callback: (Boolean) -> Unit) {
            LogUtil.logger.debug("KmpCalendarManager", "开始请求日历权限")

            // 如果已经有权限，直接回调成功
            if (hasCalendarPermission()) {
                LogUtil.logger.debug("KmpCalendarManager", "已有日历权限")
                callback(true)
                return
            }

            // 在协程中处理权限请求
            GlobalScope.launch {
                // Any exception from requestCalendarPermission, including a failure while
                // registering or launching the request, is reported to the callback as false.
                try {
                    val result = requestCalendarPermission()
                    LogUtil.logger.debug("KmpCalendarManager", "权限请求完成，结果: $result")
                    callback(result)
                } catch (e: Exception) {
                    LogUtil.logger.errorWithThrowable("KmpCalendarManager", "权限请求异常", e)
                    callback(false)
                }
            }
        }
    }
}
