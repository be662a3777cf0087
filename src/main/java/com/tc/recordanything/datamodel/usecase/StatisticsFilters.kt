package com.tc.recordanything.datamodel.usecase

/**
 * Statistics 頁面狀態數據類
 */
data class StatisticsFilters(
    val timeRange: TimeRange = TimeRange.MONTHLY,
    val categoryPath: List<String> = emptyList(),
    val locationPath: List<String> = emptyList(),
    val storagePath: List<String> = emptyList(),
    val itemStatus: Int? = -999999999,
    val showArchived: Boolean = false,
    val search: String = "",
    val hideInactiveThisMonth: Boolean = true
) {
    // 判斷是否有活躍的過濾條件
    val hasActiveFilters: Boolean
        get() = categoryPath.isNotEmpty() ||
                locationPath.isNotEmpty() ||
                storagePath.isNotEmpty() ||
                itemStatus != -999999999 ||
                showArchived ||
                search.isNotBlank() ||
                !hideInactiveThisMonth
}
