package com.tc.recordanything.presenter.viewmodel

import date.DateLimit

/**
 * Starts with isLoading false, empty data and no selected date; the year and month defaults are
 * placeholders until a real month is set.
 */
data class UsageCalendarUiState(
    val isLoading: Boolean = false,
    val currentYear: Int = 2023,
    val currentMonth: Int = 1,
    val calendarData: Map<DateLimit, List<EntityWithOpenRecord>> = emptyMap(),
    val allRecords: List<EntityWithOpenRecord> = emptyList(),
    val filteredRecords: List<EntityWithOpenRecord> = emptyList(),
    val selectedDate: DateLimit? = null,
    val categoryIndexes: CategoryRepository.CategoryIndexes? = null,
    val selectedItemType: Long = 0L,
    val error: String? = null,
)
