package com.tc.recordanything.datamodel.usecase

import com.tc.recordanything.presenter.viewmodel.CategoryRepository

/**
 * Statistics UI 狀態數據類
 */
data class StatisticsUiState(
    val isLoading: Boolean = true,
    val aggregatedItems: List<AggregatedItem> = emptyList(),
    val filters: StatisticsFilters = StatisticsFilters(),
    val categoryIndexes: CategoryRepository.CategoryIndexes? = null,
    val showFilterSheet: Boolean = false
)
