/*
 * Enforces local per-day usage limits for each feature, storing that feature's last-use date and
 * count as strings in ValueStore. tryConsume picks the VIP or free limit from BuyUtil's current
 * VIP state. It allows -1 at once and rejects 0. Otherwise it restarts the count when the stored
 * date is not today and increments it if it is still under the limit. Nothing here is synced to a
 * server.
 */
package com.tc.recordanything.services

import com.tc.recordanything.util.log.LogUtil
import app.storage.ValueStore
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** 顿示这个app 里面每日的额度 但是这个不会同步更新跟服务器 */
object UsageQuotaManager {

    /**
     * Limits are uses per day; -1 allows unlimited use and 0 blocks the feature.
     */
    enum class QuotaFeature(
        val key: String,
        val freeLimit: Int,
        val vipLimit: Int,  // -1 = 无限
    ) {
        AI_CHAT("ai_chat", freeLimit = 100, vipLimit = -1),
        OCR_SCAN("ocr_scan", freeLimit = 5,   vipLimit = 500),
        CLOUD_BACKUP("cloud_backup",freeLimit = 0, vipLimit = 10),
    }

    // ── Key 工厂 ────────────────────────────────────

    private fun countKey(f: QuotaFeature) = "quota_${f.key}_count"
    private fun dateKey(f: QuotaFeature)  = "quota_${f.key}_date"

    private fun todayDate(): String =
        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.toString()

    // ── 底层存取 ──────

    fun getUsage(f: QuotaFeature): Pair<String?, Int> {
        val store = ValueStore
        // Returns a pair of stored date and count; the date is null if never saved, and a missing
        // or non-numeric count reads as 0.
        return store.getStringValue(dateKey(f)) to
                (store.getStringValue(countKey(f))?.toIntOrNull() ?: 0)
    }

    private fun saveUsage(f: QuotaFeature, date: String, count: Int) {
        val store = ValueStore
        store.putValue(dateKey(f), date)
        store.putValue(countKey(f), count.toString())
    }

    // ── 核心方法 【核心逻辑】────────────────────────────────────────────

    fun tryConsume(f: QuotaFeature): Boolean {
        // Reads the VIP state once, at the moment of the call.
        val vip = BuyUtil.vipStateFlow.value

        // ① 不限额功能：直接放行
        val hardLimit = if (vip) f.vipLimit else f.freeLimit
        if (hardLimit == -1) {
            LogUtil.info("UsageQuotaManager", "[${f.name}] VIP无限使用")
            return true
        }

        // ② 限制为 0：直接拒绝（免费用户无此权益）
        if (hardLimit == 0) {
            LogUtil.warn("UsageQuotaManager", "[${f.name}] 额度为0，禁止使用")
            return false
        }

        // ③ 正常次数限制：按日计数
        val today            = todayDate()
        val (savedDate, cnt) = getUsage(f)
        // If the stored date is from an earlier day, a stored count of 5 is ignored and counting
        // restarts at 0.
        val count            = if (savedDate == today) cnt else 0.also {
            LogUtil.info("UsageQuotaManager", "[${f.name}] 跨天重置: $savedDate -> $today")
        }

        // With free OCR_SCAN (limit 5), calls at counts 0 to 4 succeed, and the sixth call of the
        // day sees count 5 and is refused.
        if (count >= hardLimit) {
            LogUtil.warn("UsageQuotaManager", "[${f.name}] 额度耗尽 ($count/$hardLimit)")
            return false
        }

        // Usage is written only on success, so refused calls do not add to the count; the date is
        // rewritten so the count belongs to today.
        saveUsage(f, today, count + 1)
        LogUtil.info("UsageQuotaManager", "[${f.name}] 消耗额度: ${count + 1}/$hardLimit")
        return true
    }
}
