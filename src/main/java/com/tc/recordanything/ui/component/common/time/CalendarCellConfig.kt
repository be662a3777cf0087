package com.tc.recordanything.ui.component.common.time

import vh.f0_2

/**
 * State for one calendar cell; the date type is used as it stands.
 */
data class CalendarCellConfig(
    val date: f0_2,
    val summaries: List<DailySummary>,
    val isSelected: Boolean,
    val inCurrentMonth: Boolean,
    val enabled: Boolean
)
