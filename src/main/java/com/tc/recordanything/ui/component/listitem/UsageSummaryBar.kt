/*
 * Draws one row with two filter chips that pick the monthly or yearly range, then a one-line text
 * built from the usage counts. The caller owns both the selected range and the summary. A chip tap
 * only reports the chosen range through onTimeRangeSelected, so the text changes only when the
 * caller passes in a new summary.
 */
package com.tc.recordanything.ui.component.listitem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tc.recordanything.datamodel.usecase.TimeRange
import com.tc.recordanything.presenter.viewmodel.UsageStatistics
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.util.NumberFormatUtils.formatDecimal

/**
 * Usage summary above the usage calendar: the range switch (本月 / 本年) and the counts of
 * [summary], which the caller reloads for the chosen range.
 */
@Composable
fun UsageSummaryBar(
    selectedTime: TimeRange,
    onTimeRangeSelected: (TimeRange) -> Unit,
    summary: UsageStatistics,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This chip is selected for every range except YEARLY, so exactly one of the two chips is
        // always highlighted, even for a TimeRange value other than MONTHLY.
        FilterChip(
            selected = selectedTime != TimeRange.YEARLY,
            onClick = { onTimeRangeSelected(TimeRange.MONTHLY) },
            label = { Text("本月") }
        )
        FilterChip(
            selected = selectedTime == TimeRange.YEARLY,
            onClick = { onTimeRangeSelected(TimeRange.YEARLY) },
            label = { Text("本年") }
        )
        // The weight makes the text take the width left over after the chips, and maxLines = 1
        // cuts it to a single line instead of wrapping it under them.
        Text(
            text = "${summary.timeRangeUsageCount}次 · x${formatDecimal(summary.timeRangeUsageQuantity)} · 累计${summary.totalUsageCount}次",
            modifier = Modifier.weight(1f),
            color = AppColors.textSecondary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1
        )
    }
}
