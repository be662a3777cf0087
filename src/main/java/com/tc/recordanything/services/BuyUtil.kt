/*
 * Decides whether the user has VIP access by combining a RevenueCat entitlement with a locally
 * stored experience code, and publishes the result, a status text, the purchasable packages and a
 * loading flag through state flows. init configures Purchases once, then requests customer info
 * and offerings. Both customer-info callbacks feed updateSubscriptionState, which works on a
 * background scope: it merges the two sources, writes an expiry timestamp to ValueStore, and emits
 * the message and then the VIP flag. That cached timestamp seeds the VIP flow at startup, so
 * collectors have a value before the network answers.
 */
package com.tc.recordanything.services

import com.revenuecat.purchases.kmp.LogLevel
import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.configure
import com.revenuecat.purchases.kmp.models.CustomerInfo
import com.revenuecat.purchases.kmp.models.Package
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil
import experience.code.ExperienceCodeValidator
import experience.code.ValidationResult2
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import app.storage.ValueStore

/**
 * 订阅工具类 (传统式 Callback 写法)
 */
object BuyUtil {
    // SupervisorJob 让 VIP 检查的每个任务独立运行
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * init sets this before configuring Purchases, so later init calls return early even if
     * configuration threw.
     */
    private var initialized = false

    // 本地缓存键名
    private const val VIP_EXPIRY_CACHE_KEY = "key_local_vip_expiry_timestamp_cache"

    /**
     * Empty until a customer-info result arrives; it is written from the background scope inside
     * updateSubscriptionState.
     */
    private var userId = ""

    fun getUserId(): String = userId

    /**
     * 统一 Entitlement Id: record_anything_pro_access
     */
    const val ENTITLEMENT_ID = "record_anything_pro_access"

    // ================= 状态流 (State Flows) =================
    private val _vipState = MutableStateFlow(isVipCacheValid())
    /**
     * The starting value comes from the local expiry cache, not from RevenueCat, and is replaced
     * on the first updateSubscriptionState run.
     */
    val vipStateFlow = _vipState.asStateFlow()

    private val _packages = MutableStateFlow<List<Package>?>(null)
    val packagesFlow = _packages.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loadingFlow = _loading.asStateFlow()

    private val _statusMessage = MutableStateFlow<String?>(null)
    val statusMessageFlow = _statusMessage.asStateFlow()

    /**
     * Used both to check stored experience codes and to read their expiry dates.
     */
    private val codeRedeemer = ExperienceCodeValidator()

    // ================= 初始化 =================

    fun init() {
        if (initialized) {
            LogUtil.debug("BuyUtil", "init: already initialized")
            return
        }
        initialized = true
        LogUtil.debug("BuyUtil", "BuyUtil init start. Initial VIP: ${_vipState.value}")

        try {
            Purchases.logLevel = LogLevel.DEBUG
            Purchases.proxyURL = "https://api.rc-backup.com/"

            Purchases.configure("YOUR_REVENUECAT_API_KEY")

            // Both calls are asynchronous, so init returns before the VIP state or packages are
            // updated.
            refreshSubscriptionStatus()
            loadOfferings()

        } catch (e: Exception) {
            LogUtil.error("BuyUtil", "RevenueCat configure error (可能是缺少依赖或Key错误): ${e.message}")
            // With null customer info, only a valid experience code can still make the state
            // active.
            resetSubscriptionState()
        }
    }

    /**
     * 返回 Boolean：true 表示有效（在有效期内），false 表示过期或无记录
     */
    fun isVipCacheValid(): Boolean {
        return try {
            val valueStore = ValueStore.getStringValue(VIP_EXPIRY_CACHE_KEY)

            if (valueStore.isNullOrEmpty()) {
                false
            } else {
                // Text that does not parse becomes 0, which always reads as expired.
                val expiryTimestamp = valueStore.toLongOrNull() ?: 0L

                val currentTime = DateTimeUtils.currentEpochSeconds()
                val isValid = currentTime < expiryTimestamp

                LogUtil.debug("BuyUtil", "本地VIP缓存检查: valid=$isValid ($currentTime < $expiryTimestamp)")
                isValid
            }
        } catch (e: Exception) {
            // Any storage error counts as no valid cache.
            false
        }
    }

    // ================= 核心逻辑：订阅状态更新 =================

    private fun updateSubscriptionState(customerInfo: CustomerInfo?) {
        scope.launch {
            // === 逻辑 1: RevenueCat 状态 ===
            val subscriptionEntitlement = customerInfo?.entitlements?.get(ENTITLEMENT_ID)
            val isRevenueCatActive = subscriptionEntitlement?.isActive == true

            // Keeps the part after the first colon, so "x:42" gives "42" and "x:42:y" also gives
            // "42"; an id without a colon is used whole.
            customerInfo?.originalAppUserId?.split(":")?.let {
                val id = if (it.size > 1) it[1] else customerInfo.originalAppUserId
                userId = id
                LogUtil.debug("BuyUtil", "RevenueCat userID: $userId")
            }

            // === 逻辑 2: 体验码状态 ===
            val redeemedCode = try { ValueStore.getStringValue("record_anything_experience_code") } catch (e: Exception) { null }
            // A missing code or a storage read error gives null, which counts as inactive.
            val isExperienceCodeActive = redeemedCode?.let { isValidExperienceCode(it) } == true

            // === 逻辑 3: 最终合并 ===
            val finalActive = isRevenueCatActive || isExperienceCodeActive

            LogUtil.debug("BuyUtil", "=== 状态计算: Debug=false, RC=$isRevenueCatActive, Code=$isExperienceCodeActive -> Final=$finalActive ===")

            // 缓存时间戳（存储时间戳数字）
            val expiryTimestamp = if (finalActive) {
                var timestamp = 0L
                // RC 权限有效则取 RC 的到期时间
                if (isRevenueCatActive) {
                    // An active entitlement without an expiration date is cached as
                    // Long.MAX_VALUE, so the cache never expires for it.
                    timestamp = max(timestamp, subscriptionEntitlement?.expirationDateMillis ?: Long.MAX_VALUE)
                }
                // 只要激活码有效，就取激活码的到期时间与 RC 时间中的最晚者
                if (isExperienceCodeActive && redeemedCode != null) {
                    val ld = codeRedeemer.getExpiryDate(redeemedCode)
                    if (ld != null) {
                        try {
                            // The code's expiry date becomes midnight at the start of that day in
                            // the device's time zone, and the later of this value and the
                            // RevenueCat value is kept.
                            val instant = ld.atStartOfDayIn(TimeZone.currentSystemDefault())
                            val timestampMillis = instant.toEpochMilliseconds()
                            timestamp = max(timestamp, timestampMillis)
                        } catch (e: Exception) {
                            LogUtil.error("BuyUtil", "Date conversion error: ${e.message}")
                        }
                    }
                }
                timestamp
            } else {
                // Writing 0 when inactive makes isVipCacheValid report false on the next start.
                0L
            }

            writeVipExpiryCache(expiryTimestamp)

            // UI 文案
            val message = when {
                !finalActive -> null
                isRevenueCatActive -> {
                    if (subscriptionEntitlement?.expirationDateMillis != null) {
                        "订阅到期: ${DateTimeUtils.formatDateTime(subscriptionEntitlement.expirationDateMillis ?: 0)}"
                    } else {
                        "永久会员"
                    }
                }
                isExperienceCodeActive -> {
                    redeemedCode?.let { code ->
                        val ld = codeRedeemer.getExpiryDate(code)
                        if (ld != null) "体验期至: ${DateTimeUtils.formatLocalDate(ld)}" else "体验码生效中"
                    } ?: "体验码生效中"
                }
                else -> null
            }

            // The message is emitted before the VIP flag, so a collector reacting to the flag
            // already sees the matching text.
            _statusMessage.emit(message)
            _vipState.emit(finalActive)
        }
    }

    private fun refreshSubscriptionStatus() {
        LogUtil.debug("BuyUtil", "refreshSubscriptionStatus: start")
        if (!initialized) {
            resetSubscriptionState()
            return
        }
        // An error goes through the same path with null, so a failed lookup can turn off VIP
        // unless an experience code is valid.
        Purchases.sharedInstance.getCustomerInfo(
            onError = { error ->
                LogUtil.error("BuyUtil", "RC getCustomerInfo failed: ${error.message}")
                updateSubscriptionState(null)
            },
            onSuccess = { customerInfo ->
                LogUtil.debug("BuyUtil", "RC getCustomerInfo success")
                updateSubscriptionState(customerInfo)
            }
        )
    }

    private fun resetSubscriptionState() {
        updateSubscriptionState(null)
    }

    private fun loadOfferings() {
        // Returns at once when packages are already loaded; a failed or empty result leaves null
        // in place.
        if (_packages.value != null) return
        _loading.value = true
        Purchases.sharedInstance.getOfferings(
            onError = { error ->
                _loading.value = false
                LogUtil.error("BuyUtil", "Offerings error: ${error.message}")
            },
            onSuccess = { offerings ->
                val currentOffering = offerings.current

                val rawPackages = currentOffering?.availablePackages
                val sortedPackages = rawPackages?.sortedWith(PackageOrderComparator())

                _packages.value = sortedPackages
                _loading.value = false
                LogUtil.debug("BuyUtil", "Loaded packages: ${sortedPackages?.size}")
            }
        )
    }

    // ================= 工具方法 =================

    fun isValidExperienceCode(code: String): Boolean {
        // Blank codes are rejected without calling the validator, and validator exceptions count
        // as invalid.
        if (code.isBlank()) return false
        return try {
            codeRedeemer.validate(code) is ValidationResult2.Valid
        } catch (e: Exception) {
            false
        }
    }

    private fun writeVipExpiryCache(expiry: Long) {
        try {
            // Stored as decimal text so that isVipCacheValid can parse it back with toLongOrNull.
            ValueStore.putValue(VIP_EXPIRY_CACHE_KEY, expiry.toString())
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("BuyUtil", "保存VIP缓存失败", e)
        }
    }

    /**
     * Ranks monthly, annual and lifetime packages in that order, with every other identifier last.
     * sortedWith is stable, so packages with equal rank keep their order from the offering.
     */
    class PackageOrderComparator : Comparator<Package> {
        override fun compare(a: Package, b: Package): Int {
            fun getPriority(id: String?): Int {
                return when (id) {
                    "\$rc_monthly" -> 1
                    "\$rc_annual" -> 2
                    "\$rc_lifetime" -> 3
                    else -> 4
                }
            }
            return getPriority(a.identifier).compareTo(getPriority(b.identifier))
        }
    }
}
