package com.tc.recordanything.presenter.viewmodel

import kotlinx.datetime.LocalDate

/**
 * Defaults start loading with no selection; year 2024 and month 1 are placeholders until real
 * dates are set, and calendarData groups items under each LocalDate key.
 */
data class ExpiryCalendarUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val calendarData: Map<LocalDate, List<ExpiryItemSummary>> = emptyMap(),
    val allItems: List<product.Item> = emptyList(),
    val currentMonthItems: List<product.Item> = emptyList(),
    val filteredItems: List<product.Item> = emptyList(),
    val selectedDate: LocalDate? = null,
    val currentYear: Int = 2024,
    val currentMonth: Int = 1
)
