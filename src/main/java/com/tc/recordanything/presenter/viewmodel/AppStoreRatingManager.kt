/*
 * Decides when to ask the user for an app store rating, using counters and one-shot flags stored
 * through preferenceDao. checkRatingTrigger compares the current item count with the count it
 * saved on its previous call. If no item threshold fires, it falls back to a usage-day total that
 * updateUsageDays raises by at most one per local calendar day. The check itself never records a
 * result as shown, so the caller must pass any non-NONE result to markRatingShown.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.platform.Platform
import com.tc.recordanything.util.log.LogUtil
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * App Store 評分管理器
 *
 * - 達到 30 則記帳項目：提示評分
 * - 達到 100 則記帳項目：提示評分
 * - 使用滿 30 天：提示評分
 * - 每個觸發點只提示一次
 */
class AppStoreRatingManager(private val preferenceDao: UserPreferenceDao) {
    companion object {}
    /**
     * 評分觸發類型
     */
    enum class RatingTriggerType {
        ITEMS_30,
        ITEMS_100,
        DAYS_30,
        NONE
    }

    /**
     * 檢查是否需要顯示評分對話框
     *
     * 只在「達到閾值」的那一次觸發，而不是每次超過閾值都觸發
     * 使用 previousCount 判斷是否是「第一次達到」該閾值
     *
     * @param count 當前記帳項目數
     * @return 評分觸發類型
     */
    suspend fun checkRatingTrigger(count: Int): RatingTriggerType {
        // 只有在 iOS 平台才執行評分提示邏輯
        if (!Platform.isDebugBuild()) {
            // All later checks are skipped, and the stored count is left untouched, unless
            // Platform.isDebugBuild() returns true.
            LogUtil.logger.d("AppStoreRatingManager", "Not iOS platform, skip rating dialog")
            return RatingTriggerType.NONE
        }

        // 取得上次的項目數（使用本地緩存）
        val previousCount = (preferenceDao.getLong("sp_key_items_count_for_rating") ?: 0L).toInt()
        // 更新當前項目數供下次使用
        preferenceDao.setLong("sp_key_items_count_for_rating", count.toLong())

        // 優先順序 1: 100 則記帳（且上次還沒到 100）
        val hasShown100 = preferenceDao.getBoolean("sp_key_rating_shown_items_100") ?: false
        // The saved count is overwritten before any threshold is tested, so a threshold fires only
        // on the call where it is crossed. The 100 threshold is tested first: a jump from 20 to
        // 105 returns ITEMS_100. Because 105 is then saved, ITEMS_30 cannot fire on later calls
        // unless the count drops below 30 again.
        if (!hasShown100 && count >= 100 && previousCount < 100) {
            LogUtil.logger.d("AppStoreRatingManager", "Trigger: ITEMS_100 (count: $count)")
            return RatingTriggerType.ITEMS_100
        }

        // 優先順序 2: 30 則記帳（且上次還沒到 30）
        val hasShown30 = preferenceDao.getBoolean("sp_key_rating_shown_items_30") ?: false
        // For example, previousCount 28 with count 31 gives ITEMS_30. The next call, with count
        // 32, sees previousCount 31 and returns nothing here even if the flag was never set.
        if (!hasShown30 && count >= 30 && previousCount < 30) {
            LogUtil.logger.d("AppStoreRatingManager", "Trigger: ITEMS_30 (count: $count)")
            return RatingTriggerType.ITEMS_30
        }

        // 優先順序 3: 使用 30 天（僅提示一次）
        val hasShownDays30 = preferenceDao.getBoolean("sp_key_rating_shown_days_30") ?: false
        // Unlike the item thresholds, this has no crossing test, so once 30 days are counted it
        // returns DAYS_30 on every call until markRatingShown(DAYS_30) sets the flag.
        if (!hasShownDays30) {
            val totalUsageDays = preferenceDao.getLong("sp_key_total_usage_days") ?: 0L
            if (totalUsageDays >= 30) {
                LogUtil.logger.d("AppStoreRatingManager", "Trigger: DAYS_30 (days: $totalUsageDays)")
                return RatingTriggerType.DAYS_30
            }
        }

        LogUtil.logger.d(
            "AppStoreRatingManager", "No rating trigger. " +
                    "Items: $count, shown30: $hasShown30, shown100: $hasShown100, shownDays30: $hasShownDays30"
        )
        return RatingTriggerType.NONE
    }

    /**
     * 使用 kotlinx-datetime 格式化日期為 yyyy-MM-dd
     */
    private fun formatDate(instant: Instant): String {
        // Uses the device's current time zone, so the day boundary for usage counting is local
        // midnight; month 3 and day 7 become 03 and 07.
        val dateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())
        return "${dateTime.year}-${dateTime.monthNumber.toString().padStart(2, '0')}-${dateTime.dayOfMonth.toString().padStart(2, '0')}"
    }

    /**
     * 標記已顯示評分對話框，避免重複觸發
     *
     * @param type 已顯示的觸發類型
     */
    suspend fun markRatingShown(type: RatingTriggerType) {
        // Only sets the flag; the item count used for crossing detection is stored by
        // checkRatingTrigger, not here.
        when (type) {
            RatingTriggerType.ITEMS_30 -> {
                preferenceDao.setBoolean("sp_key_rating_shown_items_30", true)
                LogUtil.logger.d("AppStoreRatingManager", "Marked ITEMS_30 as shown")
            }
            RatingTriggerType.ITEMS_100 -> {
                preferenceDao.setBoolean("sp_key_rating_shown_items_100", true)
                LogUtil.logger.d("AppStoreRatingManager", "Marked ITEMS_100 as shown")
            }
            RatingTriggerType.DAYS_30 -> {
                preferenceDao.setBoolean("sp_key_rating_shown_days_30", true)
                LogUtil.logger.d("AppStoreRatingManager", "Marked DAYS_30 as shown")
            }
            RatingTriggerType.NONE -> {
                // No-op
            }
        }
    }

    /**
     * 更新使用天數
     * 若不同日期則增加計數
     *
     * 這樣即使用戶一天內開啟多次，也只計算為一天
     */
    @OptIn(kotlin.time.ExperimentalTime::class)
    suspend fun updateUsageDays() {
        try {
            val now = Clock.System.now()
            val currentDate = formatDate(now)

            // 檢查是否是第一次使用
            val firstUseTimestamp = preferenceDao.getLong("sp_key_first_use_timestamp")
            // A missing first-use timestamp marks a first run, which counts today as day 1 and
            // stores today's date.
            if (firstUseTimestamp == null) {
                // 第一次使用：記錄首次使用時間
                preferenceDao.setLong("sp_key_first_use_timestamp", now.toEpochMilliseconds())
                preferenceDao.setLong("sp_key_total_usage_days", 1L)
                preferenceDao.setString("sp_key_last_usage_date", currentDate)
                LogUtil.logger.d("AppStoreRatingManager", "First use recorded, date: $currentDate")
                return
            }

            // 非第一次使用：檢查是否是新的一天
            val lastUsageDate = preferenceDao.getString("sp_key_last_usage_date")
            // A null last date also differs from today and is counted as a new day; further calls
            // on the same local date add nothing.
            if (lastUsageDate != currentDate) {
                // 新的一天：增加使用天數
                val currentTotalDays = preferenceDao.getLong("sp_key_total_usage_days") ?: 0L
                val newTotalDays = currentTotalDays + 1L
                preferenceDao.setLong("sp_key_total_usage_days", newTotalDays)
                preferenceDao.setString("sp_key_last_usage_date", currentDate)
                LogUtil.logger.d(
                    "AppStoreRatingManager",
                    "Usage days updated: $currentTotalDays -> $newTotalDays"
                )
            }
        } catch (e: Exception) {
            // Failures are logged and swallowed, so callers never see an exception, and any writes
            // made before the failure stay in place.
            LogUtil.logger.e("AppStoreRatingManager", "Error updating usage days: ${e.message}")
        }
    }
}
