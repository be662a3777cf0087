// Stand-in for the RevenueCat purchases-kmp models (com.revenuecat.purchases:purchases-kmp-core):
// only the members BuyUtil reads. See ../Purchases.kt.
package com.revenuecat.purchases.kmp.models

class PurchasesError(val message: String)

class EntitlementInfo(val identifier: String, val isActive: Boolean, val expirationDateMillis: Long?)

class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    val active: Map<String, EntitlementInfo> get() = all.filterValues { it.isActive }
    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

class CustomerInfo(val entitlements: EntitlementInfos, val originalAppUserId: String)

/**
 * Holds only an identifier; the library's Package also carries its store product.
 */
class Package(val identifier: String)

class Offering(val identifier: String, val availablePackages: List<Package>)

class Offerings(val all: Map<String, Offering>, val current: Offering?)
