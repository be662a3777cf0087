/*
 * Renders one aggregated statistics entry as a card inside a lazy list. The class captures the
 * items, category indexes, selected item type, the year and optional month filter, and a custom
 * start and end date once. Each call then looks up one item by index and passes it, with all the
 * captured values and a full-width modifier, to StatisticsAggregateCard.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.tc.recordanything.datamodel.usecase.AggregatedItem
import product.Item
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import app.ui.statistics.StatisticsAggregateCard

// Item content for the statistics list: renders one full-width card for the aggregated item at the given index.
class StatisticsItemContent(
    private val items: List<AggregatedItem>,
    private val categoryIndexes: CategoryRepository.CategoryIndexes,
    private val selectedItemType: Long,
    private val selectedYear: Int,
    private val selectedMonth: Int?,
    private val isCustomRange: Boolean,
    private val customStartYear: Int,
    private val customStartMonth: Int,
    private val customStartDay: Int,
    private val customEndYear: Int,
    private val customEndMonth: Int,
    private val customEndDay: Int,
    private val onItemClick: (Item) -> Unit
) {
    /**
     * As an operator, an instance is called like a function, content(scope, index), from a lazy
     * list item block.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size; with 3 items, valid indexes are 0, 1 and 2,
        // and any other index throws IndexOutOfBoundsException.
        val item = items[index]
        // Every card gets the same filter values and click callback, so aggregatedItem is the only
        // argument that differs between list positions.
        StatisticsAggregateCard(
            aggregatedItem = item,
            categoryIndexes = categoryIndexes,
            selectedItemType = selectedItemType,
            selectedYear = selectedYear,
            selectedMonth = selectedMonth,
            isCustomRange = isCustomRange,
            customStartYear = customStartYear,
            customStartMonth = customStartMonth,
            customStartDay = customStartDay,
            customEndYear = customEndYear,
            customEndMonth = customEndMonth,
            customEndDay = customEndDay,
            onItemClick = onItemClick,
            modifier = Modifier.Companion.fillMaxWidth()
        )
    }
}
