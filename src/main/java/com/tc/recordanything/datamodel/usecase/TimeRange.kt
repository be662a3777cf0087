package com.tc.recordanything.datamodel.usecase

/**
 * 時間範圍枚舉
 */
enum class TimeRange {
    /**
     * Existing comments already label each value; CUSTOM carries no range bounds here.
     */
    MONTHLY,    // 月統計
    YEARLY,     // 年統計
    CUSTOM      // 自訂範圍
}
