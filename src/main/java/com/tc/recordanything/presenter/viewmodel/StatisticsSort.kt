/*
 * Four statistics sort choices; their ordinals follow the order in which they are declared.
 */
package com.tc.recordanything.presenter.viewmodel

enum class StatisticsSort {
    ByUsageQuantity,
    ByPurchaseCount,
    ByPurchaseAmount,
    ByWasteValue,
}
