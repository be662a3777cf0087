/*
 * Renders a card for choosing a statistics time window, either as a year plus an optional month or
 * as an explicit start-to-end date range. TimeRangeSelector keeps only three local flags that say
 * which picker dialog is open. Tapping a control sets a flag, and the matching dialog appears
 * after the card until it reports a choice or is dismissed. Choices are not stored here: they
 * leave through onYearChange, onMonthChange and onDateRangeConfirmed, and the caller must pass new
 * values back in for the labels to change.
 */
package app.ui.statistics

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown

import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.TinySpacing
import com.tc.recordanything.ui.component.common.time.CustomDateRangePickerDialog
import com.tc.recordanything.ui.component.common.time.YearPickerDialog
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil

/**
 * The chosen period comes entirely from parameters. A selectedYear of 0 means all years and a null
 * selectedMonth means all months. isCustomRange picks one of two layouts. The start and end fields
 * are displayed and used to seed the range dialog only when isCustomRange is true.
 */
@Composable
fun TimeRangeSelector(
    selectedYear: Int,
    selectedMonth: Int?,
    onYearChange: (Int) -> Unit,
    onMonthChange: (Int?) -> Unit,
    isCustomRange: Boolean = false,
    startYear: Int = 2025,
    startMonth: Int = 1,
    startDay: Int = 1,
    endYear: Int = 2025,
    endMonth: Int = 12,
    endDay: Int = 31,
    onDateRangeConfirmed: ((sy: Int, sm: Int, sd: Int, ey: Int, em: Int, ed: Int) -> Unit)? = null,
    onCustomRangeClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Remembered so an open dialog survives recomposition. Each flag is cleared both when its
    // dialog reports a choice and when it is dismissed.
    var isYearPickerVisible by remember { mutableStateOf(false) }
    var isMonthPickerVisible by remember { mutableStateOf(false) }
    var isDateRangePickerVisible by remember { mutableStateOf(false) }

    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = AppColors.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = TinySpacing.small)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            // In custom mode the year and month buttons are hidden, and the whole date row becomes
            // the tap target for reopening the range dialog.
            if (isCustomRange) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "自定义时间段",
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = AppColors.primary
                    )
                    // When onCustomRangeClick is null the button still renders, but tapping it
                    // does nothing. What the click means is left to the caller.
                    TextButton(
                        onClick = { onCustomRangeClick?.invoke() },
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                    ) { TimeRangeSelectorComposables.CustomRangeButtonLabel() }
                }
                Spacer(modifier = Modifier.height(6.dp))
                Surface(
                    onClick = { isDateRangePickerVisible = true },
                    shape = MaterialTheme.shapes.medium,
                    color = AppColors.primary.copy(alpha = 0.08f),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Values are printed exactly as passed, with no zero padding or
                        // validation, so 2025, 3, 5 renders as 2025年3月5日.
                        Text(text = "${startYear}年${startMonth}月${startDay}日", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold, color = AppColors.primary)
                        Text(text = "  ~  ", style = MaterialTheme.typography.bodyMedium, color = AppColors.textSecondary)
                        Text(text = "${endYear}年${endMonth}月${endDay}日", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold, color = AppColors.primary)
                        Spacer(modifier = Modifier.width(6.dp))
                        Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = "修改", modifier = Modifier.size(16.dp), tint = AppColors.primary)
                    }
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both selectors use weight(1f), so they split the width left over after the
                    // trailing text button takes its natural size.
                    YearMonthSelector(
                        text = if (selectedYear == 0) "全部年" else "${selectedYear}年",
                        onClick = { isYearPickerVisible = true },
                        modifier = Modifier.weight(1f)
                    )
                    YearMonthSelector(
                        text = if (selectedMonth == null) "全部月" else "${selectedMonth}月",
                        onClick = { isMonthPickerVisible = true },
                        modifier = Modifier.weight(1f)
                    )
                    // In year-month mode this button opens the same range dialog, seeded from the
                    // current year selection.
                    TextButton(
                        onClick = { isDateRangePickerVisible = true },
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                    ) { TimeRangeSelectorComposables.DateRangeButtonLabel() }
                }
            }
        }
    }

    // Picking a year forwards it and closes the dialog in one step. The button label only changes
    // once the caller recomposes with the new selectedYear.
    if (isYearPickerVisible) {
        YearPickerDialog(
            initYear = selectedYear,
            onYearSelected = { year -> onYearChange(year); isYearPickerVisible = false },
            onDismiss = { isYearPickerVisible = false }
        )
    }

    if (isMonthPickerVisible) {
        MonthPickerDialog(
            selectedMonth = selectedMonth,
            onMonthSelected = { month -> onMonthChange(month); isMonthPickerVisible = false },
            onDismissRequest = { isMonthPickerVisible = false }
        )
    }

    if (isDateRangePickerVisible) {
        // Seed values trace as follows. When not in custom mode with selectedYear 2023, the dialog
        // opens on 2023/1/1 to 2023/12/31. With selectedYear 0 it opens on January 1 to December
        // 31 of the current year. selectedMonth is ignored, so a chosen month of 3 still opens on
        // the whole year. In custom mode the current start and end parameters are passed through
        // unchanged.
        CustomDateRangePickerDialog(
            startYear = if (isCustomRange) startYear else if (selectedYear == 0) DateTimeUtils.currentYear() else selectedYear,
            startMonth = if (isCustomRange) startMonth else 1,
            startDay = if (isCustomRange) startDay else 1,
            endYear = if (isCustomRange) endYear else if (selectedYear == 0) DateTimeUtils.currentYear() else selectedYear,
            endMonth = if (isCustomRange) endMonth else 12,
            endDay = if (isCustomRange) endDay else 31,
            onConfirm = { sy, sm, sd, ey, em, ed ->
                LogUtil.log("TimeRangeSelector", "自定义: ${sy}/${sm}/${sd} ~ ${ey}/${em}/${ed}")
                onDateRangeConfirmed?.invoke(sy, sm, sd, ey, em, ed)
                isDateRangePickerVisible = false
            },
            onDismiss = { isDateRangePickerVisible = false }
        )
    }
}

/**
 * A dropdown-looking outlined button that shows a label and an arrow and reports taps. It holds no
 * selection state of its own.
 */
@Composable
fun YearMonthSelector(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = AppColors.textSecondary)
    ) {
        // weight(1f) inside the button's row content lets the text take whatever space the icon
        // leaves, ellipsizing a long label on one line so the arrow stays visible.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(modifier = Modifier.width(2.dp))
        Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = "选择", modifier = Modifier.size(16.dp), tint = AppColors.textSecondary)
    }
}

/**
 * Highlighting comes only from selectedMonth, and tapping a cell forwards that month at once
 * without closing anything itself. The confirm button is wired to onDismissRequest, so it closes
 * the dialog without choosing.
 */
@Composable
fun MonthPickerDialog(
    selectedMonth: Int?,
    onMonthSelected: (Int?) -> Unit,
    onDismissRequest: () -> Unit
) {
    // There are 13 entries. The null key is the all-months choice and matches the caller's null
    // selectedMonth.
    val months = listOf(
        1 to "1月", 2 to "2月",
        3 to "3月", 4 to "4月",
        5 to "5月", 6 to "6月",
        7 to "7月", 8 to "8月",
        9 to "9月", 10 to "10月",
        11 to "11月", 12 to "12月",
        null to "全部"
    )

    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = onDismissRequest) { TimeRangeSelectorComposables.MonthDialogConfirmLabel() }
        },
        title = { TimeRangeSelectorComposables.MonthDialogTitle() },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // chunked(3) yields five rows: four full rows of three months, then a last row
                // holding only the null entry. Because that lone cell has weight(1f), it stretches
                // across the full row width.
                months.chunked(3).forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        row.forEach { (month, label) ->
                            val isSelected = selectedMonth == month
                            Text(
                                text = label,
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(6.dp)
                                    .background(
                                        color = if (isSelected) AppColors.primary else AppColors.cardBackground,
                                        shape = MaterialTheme.shapes.medium
                                    )
                                    .clickable { onMonthSelected(month) }
                                    .padding(12.dp),
                                color = if (isSelected) AppColors.onPrimary else AppColors.textPrimary,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    )
}

/**
 * Fixed labels used by the selector and the month dialog.
 */
private object TimeRangeSelectorComposables {
    /**
     * This label suggests switching back to year-month selection. It appears only in custom mode,
     * on the button that calls onCustomRangeClick.
     */
    @Composable
    fun CustomRangeButtonLabel() {
        Text(text = "按年月", style = MaterialTheme.typography.labelMedium)
    }

    /**
     * This label is shown only in year-month mode, on the button beside the two selectors that
     * opens the range dialog.
     */
    @Composable
    fun DateRangeButtonLabel() {
        Text(text = "自定义", style = MaterialTheme.typography.labelMedium)
    }

    /**
     * This text sits on a button that only dismisses the month dialog and does not confirm a
     * selection.
     */
    @Composable
    fun MonthDialogConfirmLabel() {
        Text(text = "确定")
    }

    @Composable
    fun MonthDialogTitle() {
        Text(text = "选择月份")
    }
}
