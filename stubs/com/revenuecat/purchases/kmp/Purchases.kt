// Stand-in for RevenueCat purchases-kmp (com.revenuecat.purchases:purchases-kmp-core), not served
// for Android here. Only the members BuyUtil calls. Billing always answers "unpaid": the customer
// has no entitlements and there are no offerings, unless a test sets Purchases.customerInfo itself.
package com.revenuecat.purchases.kmp

import com.revenuecat.purchases.kmp.models.CustomerInfo
import com.revenuecat.purchases.kmp.models.EntitlementInfos
import com.revenuecat.purchases.kmp.models.Offerings
import com.revenuecat.purchases.kmp.models.PurchasesError
import java.util.UUID

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }

class Purchases internal constructor(val apiKey: String) {
    /** What getCustomerInfo answers: an anonymous customer without entitlements. Tests may replace it. */
    var customerInfo = CustomerInfo(EntitlementInfos(emptyMap()), "\$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", ""))

    /**
     * onError is never called here; the real SDK calls it on store or network failures.
     */
    fun getCustomerInfo(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) = onSuccess(customerInfo)

    fun getOfferings(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) = onSuccess(Offerings(emptyMap(), null))

    companion object {
        var logLevel: LogLevel = LogLevel.INFO
        var proxyURL: String? = null
        internal var instance: Purchases? = null
        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException("Purchases has not been configured")
    }
}

fun Purchases.Companion.configure(apiKey: String): Purchases = Purchases(apiKey).also { instance = it }
