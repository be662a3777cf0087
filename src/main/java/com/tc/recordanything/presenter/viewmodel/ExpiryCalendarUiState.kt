package com.tc.recordanything.presenter.viewmodel

import vh.DateLimit

/**
 * Defaults start loading with no selection; year 2024 and month 1 are placeholders until real
 * dates are set, and calendarData groups items under each DateLimit key.
 */
data class ExpiryCalendarUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val calendarData: Map<DateLimit, List<product.Item>> = emptyMap(),
    val allItems: List<product.Item> = emptyList(),
    val currentMonthItems: List<product.Item> = emptyList(),
    val filteredItems: List<product.Item> = emptyList(),
    val selectedDate: DateLimit? = null,
    val currentYear: Int = 2024,
    val currentMonth: Int = 1
)
