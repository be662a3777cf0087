/*
 * The sort keys that ItemListFilters.sort can choose from.
 */
package com.tc.recordanything.datamodel.usecase

enum class ItemListSort {
    ByExpireDate,
    ByUpdatedAt,
    ByPurchaseAt,
    ByCreatedAt,
    ByName,
    ByPrice,
    ByMonthlyUsage,
    ByTotalUsage
}
