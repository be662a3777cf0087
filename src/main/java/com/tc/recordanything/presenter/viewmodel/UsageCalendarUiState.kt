/*
 * Immutable state for a usage calendar: the shown year and month, per-day usage summaries keyed by
 * date, and all and filtered usage records.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.datamodel.usecase.UsageRecordWithItem
import kotlinx.datetime.LocalDate

/**
 * Defaults describe an empty, idle view of January 2023, with no selected date, no category
 * indexes, no error and item type 0.
 */
data class UsageCalendarUiState(
    val isLoading: Boolean = false,
    val currentYear: Int = 2023,
    val currentMonth: Int = 1,
    val calendarData: Map<LocalDate, List<DailyUsageSummary>> = emptyMap(),
    val allRecords: List<UsageRecordWithItem> = emptyList(),
    val filteredRecords: List<UsageRecordWithItem> = emptyList(),
    val selectedDate: LocalDate? = null,
    val categoryIndexes: CategoryRepository.CategoryIndexes? = null,
    val selectedItemType: Long = 0L,
    val error: String? = null,
)
