/*
 * Counts app usage events per day in local preferences and uploads each day's totals as
 * UserDailyEvent rows through SupabaseManager. record adds to a counter keyed by date and event
 * name, then asks syncDataForDate to upload today's counters unless the stored sync timestamp says
 * to wait. If the stored last-recorded date is an earlier day, that day is uploaded first with
 * force. All work runs in one background coroutine scope, so callers never block. Only names
 * listed in eventNames are gathered for upload; counters under other names are stored but never
 * sent.
 */
package com.tc.recordanything.services

import com.tc.recordanything.platform.Platform
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.services.model.UserDailyEvent
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

object UsageStatsManager {
    /**
     * SupervisorJob stops one failed launch from cancelling the scope, so later record calls still
     * run.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val preferences = UserPreferenceDao()

    // --- 数据定义 ---
// 定义记录的事件类型，按功能分层
    private val eventNames = listOf(
        // 0. App 生命周期 (核心监控指标)
        "app_cold_launch",   // 冷启动
        "app_hot_launch",    // 热启动
        // 1. 底部导航栏点击 (产品层面的主通道数据)
        "tab_click_home",      // 首页记账
        "tab_click_calendar",  // 日历
        "tab_click_ai",        // AI 记录
        "tab_click_dish",      // 今天选什么
        "tab_click_settings",  // 设置中心
        // 2.首页操作区记录
        "home_scan_click",     // 点击智能扫描
        "home_ai_entry_click", // 点击自然语言输入
        "home_manual_entry_click", // 点击手动记账
        "scanner_open",        // 点击"开启扫码"，唤起相机
        "scanner_success",     // 成功识别条码/小票 (转化率核心)
        "usage_calendar_view", // 浏览记账页的赛博版日历
        "usage_filter_click",  // 点击记账页的过滤条件
        "usage_record_revoke", // 记录被撤销数量
        "usage_date_change",   // 主动选择记账日期（点击日期导航条）
        // 3. 统计与下钻交互 (评估价值留存)
        "stats_view",                // 浏览统计
        "stats_filter_click",        // 过滤统计数据
        "stats_sort_change",         // 切换排序字段或方向
        "calendar_filter_type_click",// 切换日历层级（1天之内）
        // 4. 核心-AI智能录入
    "ai_chat_send",  //发送AI聊天消息
        // 5. 核心-今天吃什么
        "dish_spin_start",   //开始选择菜品
        // 6. 设置中心
        "settings_backup_click",     // 数据管理
        "settings_about_click",      // 关于应用
        "settings_reminder_click",   // 手机提醒
        "settings_reset_guide_click",// 重置页面标记
        "settings_wish_click",       // 许愿池
        "settings_update_click",     // 检查更新
        "settings_feedback_click",   // 问题反馈
        // 7. 核心-物品列表页面 (gujian_list)
        "item_list_view",            // 进入页面
        "item_list_mode_change",     // 切换视图形态 (列表/表格/日历卡片)
        "item_list_filter_open",     // 打开物品筛选
        "item_list_refresh",         // 下拉刷新当前数据
        "item_list_dish_fab",        // 列表选菜按钮 (跳转今天吃什么)
        "item_list_search_action",   // 物品列表搜索
        // 8. 核心-物品录入与编辑 (gujian_edit)
        "item_detail_enter",         // 进入编辑页 (新建或编辑)
        "item_detail_save",          // 点击左上角保存
        "item_detail_ai_click",      // 头部 AI 智能一句话按钮
        "item_detail_scan_click",    // 条码扫描按钮
        "item_detail_add_attr",      // 添加自定义属性
        "item_detail_action_use",    // 侧边栏快速录入
        "item_detail_action_discard",// 侧边栏报废
        "item_detail_action_delete", // 侧边栏删除按钮
        "item_detail_tab_switch",    // 切换底部选项 (记录历史 / 删除复核)
        // 9. 提醒管理 (reminder)
        "reminder_mgmt_view",        // 进入页面
        "reminder_auto_toggle",      // 切换是否自动催收
        "reminder_create_single",    // 手动创建单条提醒
        "reminder_delete_single",    // 删除单条提醒
        // 10. 批量操作与分类管理 (Batch & Category)
        "reminder_batch_create",     // 批量选中并创建提醒
        "reminder_batch_delete",     // 批量选中并删除物品/提醒
        "category_mgmt_view",        // 进入分类管理页面
        "category_add_click",        // 在分类管理页点击添加按钮
        "category_move_execute",     // 执行物品移动分类
        "category_batch_delete_exec",// 执行批量清理物品
        "category_search_action",     // 分类管理搜索
        // 11. 核心 - 菜肴库 (Dish)
        "dish_cart_view",            // 查看已选清单/购物车
        "dish_cart_checkout",        // 点击"开始吃饭了吗！"进入所清

        "dish_receipt_view",         // 查看最终选中菜品的小票
        // 12. 核心 - 图像系统 (Image)
        "large_image_view",          // 查看图片大图
        "item_detail_view"
    )

    /**
     * For example, statsKey(today, "tab_click_ai") yields stats_ followed by the ISO date, an
     * underscore and tab_click_ai. Each day therefore keeps separate counters for each event.
     */
    private fun statsKey(date: String, eventName: String) = "stats_${date}_${eventName}"

    // --- 平台信息 ---

    fun getPlatformName(): String {
        return if (Platform.isSupported()) { "Android" } else if (Platform.isDebugBuild()) { "iOS" } else { "Unknown" }
    }

    /**
     * Returns the local calendar date as an ISO year-month-day string, the same text used inside
     * keys and sent as event_date.
     */
    private fun getTodayDate(): String {
        return Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.toString()
    }

    // --- 核心方法 ---

    fun record(eventType: String, count: Int = 1) {
        // Zero or negative counts are ignored, so a stored counter only ever grows.
        if (count <= 0) return
        scope.launch {
            val today = getTodayDate()
            val lastRecordedDate = preferences.getString("stats_last_recorded_date")

            // A null or empty marker (nothing recorded yet) skips this step. An earlier date means
            // that day's counters may never have been uploaded, and no later sync reads that day's
            // keys. It is therefore pushed with force before the marker moves to today.
            if (!lastRecordedDate.isNullOrEmpty() && lastRecordedDate != today) {
                LogUtil.logger.debug("UsageStatsManager", "Date changed from $lastRecordedDate to $today. Syncing old data.")
                syncDataForDate(lastRecordedDate, force = true)
            }

            preferences.setString("stats_last_recorded_date", today)
            val key = statsKey(today, eventType)
            // A missing key starts at 0; for example, a stored 3 plus a count of 2 stores 5.
            val currentCount = preferences.getLong(key) ?: 0L
            val newCount = currentCount + count
            preferences.setLong(key, newCount)

            LogUtil.logger.debug("UsageStatsManager", "Record [$eventType]: +$count (Total: $newCount)")
            // The sync is not forced, so frequent events are throttled by the last sync timestamp.
            syncDataForDate(today, force = false)
        }
    }

    /**
     * Collects every positive counter for the date across eventNames and sends them in one upsert
     * call. The counts are the day's running totals, not increments since the last upload.
     */
    private suspend fun syncDataForDate(date: String, force: Boolean) {
        // A missing timestamp reads as 0, which makes the interval large enough for the first
        // non-forced sync to go ahead.
        val lastSyncTime = preferences.getLong("stats_last_sync_timestamp") ?: 0L
        val currentTime = DateTimeUtils.currentEpochSeconds()
        val timeInterval = currentTime - lastSyncTime
        LogUtil.logger.debug("UsageStatsManager", "Sync data for date $date. Force: $force")
        // 非强制同步时，距上次同步不足 30 分钟则跳过
        if (!force && timeInterval < 30*60*1000L) {
            LogUtil.logger.debug("UsageStatsManager", "Skipping sync for date $date. Time interval: $timeInterval ms")
            return
        }
        try {
            val userId = BuyUtil.getUserId()
            // Without a user id nothing is sent and the timestamp is left unchanged, so the next
            // record call tries again.
            if (userId.isEmpty()) { LogUtil.logger.debug("UsageStatsManager", "User ID is empty. Skipping sync."); return }
            val pInfo = Platform.createPlatformInfo()
            val appVersion = Platform.getVersionName()
            val osName = getPlatformName()
            val eventsToUpload = mutableListOf<UserDailyEvent>()
                   for (eventName in eventNames)
                   {
                       val key = statsKey(date, eventName)
                       val count = preferences.getLong(key) ?: 0L
                       if (count > 0) {
                           eventsToUpload.add(
                               UserDailyEvent(
                                   user_id = userId,
                                   platform_os = osName,      // 对应数据库 platformType
                                   app_version = appVersion,    // 对应数据库 appVersion
                                   event_type = eventName,
                                   event_date = date,
                                   event_count = count.toInt(),
                                   os_version = pInfo.platformVersion,
                                   device_model = pInfo.platformName
                               )
                           )
                       }
                   }
            // When there is nothing to send, the method returns before the throttle timestamp is
            // touched.
            if (eventsToUpload.isEmpty()) return
            LogUtil.logger.debug("UsageStatsManager", "Uploading ${eventsToUpload.size} events for $date")
            SupabaseManager.getInstance().upsertDailyEvents(eventsToUpload)
            // Only a sync of today's date moves the throttle timestamp, so a forced upload of a
            // past day does not delay today's next sync.
            if (date == getTodayDate()) {
                preferences.setLong("stats_last_sync_timestamp", DateTimeUtils.currentEpochSeconds())
            }
        } catch (e: Exception) {
            // Failures are logged and swallowed. The counters stay in preferences, so a later sync
            // of the same date sends the totals again.
            LogUtil.logger.error("UsageStatsManager", "Sync failed: ${e.message}")
        }
    }

    /**
     * Lets callers push today's totals on demand; passing force = true skips the throttle check.
     */
    fun syncTodayData(force: Boolean) {
        scope.launch {
            val today = getTodayDate()
            syncDataForDate(today, force)
        }
    }
}
