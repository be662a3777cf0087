/*
 * Bundles the display state for one calendar day cell: its date, summaries, selection, month
 * membership and enabled flag.
 */
package com.tc.recordanything.ui.component.common.time

import kotlinx.datetime.LocalDate

data class CalendarCellConfig(
    val date: LocalDate,
    val summaries: List<DailySummary>,
    val isSelected: Boolean,
    val inCurrentMonth: Boolean,
    val enabled: Boolean
)
