/*
 * Draws one month as a Monday-first grid of whole weeks, under a header for changing the month.
 * The grid's first day and its row count come from the weekday of the 1st and the month's length.
 * Each cell builds a CalendarCellConfig from the summary map and the selection, and cells of this
 * month pass it to cardLambda. Month stepping and the title tap go straight to the caller, which
 * owns year and month.
 */
package com.tc.recordanything.ui.component.common.time

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.tc.recordanything.ui.component.common.AppColors
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.plus

/**
 * A month as a grid of weeks (Monday first), with a title row that steps months and opens a
 * picker on [onTitleClick]. Each day cell shows its number and [cardLambda] below it, given the
 * day's [CalendarCellConfig] (summaries from [dailySummaryMap]); tapping a day of this month calls
 * [onDateSelected].
 */
@Composable
fun CalendarMonthGrid(
    year: Int,
    month: Int,
    dailySummaryMap: Map<LocalDate, List<DailySummary>>,
    selectedDate: LocalDate?,
    onDateSelected: (LocalDate) -> Unit,
    onPrevMonth: () -> Unit,
    onNextMonth: () -> Unit,
    onTitleClick: () -> Unit,
    cardLambda: @Composable (CalendarCellConfig, Modifier) -> Unit,
) {
    // LocalDate throws for an out-of-range month, so the caller must pass 1 to 12.
    val first = LocalDate(year, month, 1)
    // Steps back to the Monday on or before the 1st. isoDayNumber runs from 1 for Monday to 7 for
    // Sunday, so a 1st on a Wednesday (3) goes back 2 days.
    val gridStart = first.plus(DatePeriod(days = 1 - first.dayOfWeek.isoDayNumber))
    // Leading days from the previous month plus this month's length, where the last day is the 1st
    // of next month minus one day. Example: a 31-day month starting on a Sunday gives 6 + 31 = 37.
    val daysShown = (first.dayOfWeek.isoDayNumber - 1) + first.plus(DatePeriod(months = 1)).plus(DatePeriod(days = -1)).dayOfMonth
    // Ceiling division by 7: 37 cells need (37 + 6) / 7 = 6 rows, and a 28-day month starting on a
    // Monday needs exactly 4.
    val weeks = (daysShown + 6) / 7
    Column(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onPrevMonth) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "上个月", tint = CalendarColors.color15) }
            Text(
                "${year}年${month}月",
                Modifier.weight(1f).clickable(onClick = onTitleClick),
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
                color = CalendarColors.color15,
            )
            IconButton(onClick = onNextMonth) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "下个月", tint = CalendarColors.color15) }
        }
        Row(Modifier.fillMaxWidth()) {
            // Weekday headers in the same Monday-first order as the grid columns.
            listOf("一", "二", "三", "四", "五", "六", "日").forEach {
                Text(it, Modifier.weight(1f), textAlign = TextAlign.Center, style = MaterialTheme.typography.labelSmall, color = AppColors.textSecondary)
            }
        }
        for (week in 0 until weeks) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                for (day in 0 until 7) {
                    // Leading cells of the first row fall in the previous month, and trailing
                    // cells of the last row in the next month.
                    val date = gridStart.plus(DatePeriod(days = week * 7 + day))
                    // Cells from the neighbouring months are dimmed, cannot be tapped and get no
                    // card.
                    val inMonth = date.monthNumber == month && date.year == year
                    // A day without summaries gets an empty list rather than null.
                    val config = CalendarCellConfig(
                        date = date,
                        summaries = dailySummaryMap[date].orEmpty(),
                        isSelected = date == selectedDate,
                        inCurrentMonth = inMonth,
                        enabled = inMonth,
                    )
                    Column(
                        Modifier.weight(1f).height(72.dp)
                            .background(if (config.isSelected) CalendarColors.color17.copy(alpha = 0.15f) else Color.Transparent, RoundedCornerShape(8.dp))
                            .clickable(enabled = config.enabled) { onDateSelected(date) }
                            .padding(2.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            "${date.dayOfMonth}",
                            style = MaterialTheme.typography.labelMedium,
                            color = if (inMonth) CalendarColors.color15 else CalendarColors.color15.copy(alpha = 0.3f),
                            fontWeight = if (config.isSelected) FontWeight.Bold else FontWeight.Normal,
                        )
                        // The card gets a bare Modifier; the cell's size and padding come from the
                        // enclosing Column.
                        if (inMonth) cardLambda(config, Modifier)
                    }
                }
            }
        }
    }
}
