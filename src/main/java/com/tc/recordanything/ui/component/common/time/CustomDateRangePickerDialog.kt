/*
 * Shows a dialog for picking a start and an end date with three shared scroll wheels for year,
 * month and day. The two chips at the top decide which end the wheels edit, and the wheels always
 * show that end's values. Seven remembered states hold the active-end flag and the six date parts.
 * Each wheel callback writes into the active end, clamps the day to the length of the month and
 * clears the error flag. Confirm compares the two dates through dateKey and either passes all six
 * numbers to onConfirm or turns on the error display.
 */
package com.tc.recordanything.ui.component.common.time

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.util.CartUiState
import com.tc.recordanything.util.DateTimeUtils
import kotlinx.coroutines.delay
import kotlin.math.abs

/**
 * Thin wrappers that only read or write a state's value, with one getter and one setter per date
 * part; setFlag is the setter for the error flag.
 */
private fun isSelectingStart(state: MutableState<Boolean>) = state.value
private fun setSelectingStart(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getStartYear(state: MutableState<Int>) = state.value
private fun setStartYear(state: MutableState<Int>, value: Int) { state.value = value }
private fun getStartMonth(state: MutableState<Int>) = state.value
private fun setStartMonth(state: MutableState<Int>, value: Int) { state.value = value }
private fun getStartDay(state: MutableState<Int>) = state.value
private fun setStartDay(state: MutableState<Int>, value: Int) { state.value = value }
private fun getEndYear(state: MutableState<Int>) = state.value
private fun setEndYear(state: MutableState<Int>, value: Int) { state.value = value }
private fun getEndMonth(state: MutableState<Int>) = state.value
private fun setEndMonth(state: MutableState<Int>, value: Int) { state.value = value }
private fun getEndDay(state: MutableState<Int>) = state.value
private fun setEndDay(state: MutableState<Int>, value: Int) { state.value = value }
private fun isErrorShown(state: MutableState<Boolean>) = state.value
private fun setFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * The defaults span January 1 to December 31 of the current year. The remember calls take no keys,
 * so these arguments are read only on first composition, and later changes to them do not reset
 * the dialog's selection.
 */
@Composable
fun CustomDateRangePickerDialog(
    startYear: Int = DateTimeUtils.currentYear(),
    startMonth: Int = 1,
    startDay: Int = 1,
    endYear: Int = DateTimeUtils.currentYear(),
    endMonth: Int = 12,
    endDay: Int = 31,
    onConfirm: (Int, Int, Int, Int, Int, Int) -> Unit,
    onDismiss: () -> Unit
) {
    // True while the wheels edit the start date and false while they edit the end date; only the
    // two chips change it.
    val selectingStart = remember { mutableStateOf(true) }
    val startYearState = remember { mutableStateOf(startYear) }
    val startMonthState  = remember { mutableStateOf(startMonth) }
    val startDayState    = remember { mutableStateOf(startDay) }
    val endYearState     = remember { mutableStateOf(endYear) }
    val endMonthState    = remember { mutableStateOf(endMonth) }
    val endDayState      = remember { mutableStateOf(endDay) }

    // 初始化完成前忽略滚轮回调
    val initializedState = remember { mutableStateOf(false) }
    // Until this delay ends, every wheel callback is ignored, including real user scrolls in the
    // first 500 ms. This keeps early selection reports from overwriting the dates passed in.
    LaunchedEffect(Unit) {
        delay(500)
        initializedState.value = true
    }

    // 验证时间段有效性
    val isValid = dateKey(getStartYear(startYearState), getStartMonth(startMonthState), getStartDay(startDayState)) <=
                  dateKey(getEndYear(endYearState), getEndMonth(endMonthState), getEndDay(endDayState))
    // Set only by a confirm press on an invalid range and cleared by any wheel change. The message
    // can therefore vanish while the range is still invalid, until the next confirm press.
    val errorShownState = remember { mutableStateOf(false) }

    Dialog(onDismissRequest = onDismiss) {
        // The wheel values come from whichever end is active, so switching chips recomposes the
        // wheels at the other end's date.
        val selectingStartVal = isSelectingStart(selectingStart)
        val selectedYear = if (selectingStartVal) getStartYear(startYearState) else getEndYear(endYearState)
        val selectedMonth = if (selectingStartVal) getStartMonth(startMonthState) else getEndMonth(endMonthState)
        val selectedDay = if (selectingStartVal) getStartDay(startDayState) else getEndDay(endDayState)

        // Sizes the day wheel for the active end's month and year; the day value is coerced into
        // this range before it goes to the wheel.
        val daysInSelectedMonth = CartUiState.daysInMonth(selectedMonth, selectedYear)

        // 年份范围
        val years = remember { (2000..2100).toList() }

        // The shadow is drawn by the modifier with the same 24 dp shape, so the Surface's own
        // elevations are set to zero.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp)
                .shadow(elevation = 12.dp, shape = RoundedCornerShape(24.dp)),
            shape = RoundedCornerShape(24.dp),
            color = AppColors.swatch16,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 标题
                Text(
                    text = "自定义时间段",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    color = AppColors.swatch32
                )

                // Separates the title from the start and end chips.
                Spacer(Modifier.height(14.dp))

                // ── 开始/结束可点击区域 ──
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(AppColors.swatch36.copy(alpha = 0.12f))
                        .padding(3.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // 开始 Tab
                    TabChip(
                        label = "开始",
                        dateText = formatDate(getStartYear(startYearState), getStartMonth(startMonthState), getStartDay(startDayState)),
                        selected = isSelectingStart(selectingStart),
                        onClick = { setSelectingStart(selectingStart, true) },
                        modifier = Modifier.weight(1f)
                    )
                    // 结束 Tab
                    TabChip(
                        label = "结束",
                        dateText = formatDate(getEndYear(endYearState), getEndMonth(endMonthState), getEndDay(endDayState)),
                        selected = !isSelectingStart(selectingStart),
                        onClick = { setSelectingStart(selectingStart, false) },
                        modifier = Modifier.weight(1f)
                    )
                }

                // Separates the chips from the wheels.
                Spacer(Modifier.height(12.dp))

                // ── 三轮滚轮（年月日）──
                val selectorHeight = 44.dp
                // Each wheel shows three rows of selectorHeight, so the highlight bar, which is
                // one row tall, lines up with the centre row.
                val wheelItemCount = 3

                // The highlight box is declared before the wheel row, so it is drawn underneath
                // the wheels.
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // 选中高亮行
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.92f)
                            .height(selectorHeight)
                            .clip(RoundedCornerShape(12.dp))
                            .background(AppColors.swatch1.copy(alpha = 0.08f))
                            .align(Alignment.Center)
                    )

                    // The weights 1.2, 0.9 and 0.9 give the year column more width for its longer
                    // labels.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // 年（最宽）
                        WheelPicker(
                            items = years,
                            selectedItem = selectedYear,
                            onItemSelected = { y ->
                                if (initializedState.value) {
                                    // The day is re-clamped with the new year because February's
                                    // length depends on it. For example, February 29, 2024 becomes
                                    // February 28 when the year changes to 2023, if daysInMonth
                                    // reports 28.
                                    if (isSelectingStart(selectingStart)) {
                                        setStartYear(startYearState, y)
                                        setStartDay(startDayState, clampDay(getStartMonth(startMonthState), y, getStartDay(startDayState)))
                                    } else {
                                        setEndYear(endYearState, y)
                                        setEndDay(endDayState, clampDay(getEndMonth(endMonthState), y, getEndDay(endDayState)))
                                    }
                                    // Any edit hides the error until the next confirm press checks
                                    // the range again.
                                    setFlag(errorShownState, false)
                                }
                            },
                            visibleItemCount = wheelItemCount,
                            itemHeight = selectorHeight,
                            modifier = Modifier.weight(1.2f),
                            itemContent = { item, isSelected, offset -> WheelItemText(text = "$item 年", selected = isSelected, offset = offset) }
                        )
                        // 月
                        WheelPicker(
                            items = (1..12).toList(),
                            selectedItem = selectedMonth,
                            onItemSelected = { m ->
                                if (initializedState.value) {
                                    // The day is clamped to the new month. For example, day 31 in
                                    // January becomes 30 when the month changes to April.
                                    if (isSelectingStart(selectingStart)) {
                                        setStartMonth(startMonthState, m)
                                        setStartDay(startDayState, clampDay(m, getStartYear(startYearState), getStartDay(startDayState)))
                                    } else {
                                        setEndMonth(endMonthState, m)
                                        setEndDay(endDayState, clampDay(m, getEndYear(endYearState), getEndDay(endDayState)))
                                    }
                                    setFlag(errorShownState, false)
                                }
                            },
                            visibleItemCount = wheelItemCount,
                            itemHeight = selectorHeight,
                            modifier = Modifier.weight(0.9f),
                            itemContent = { item, isSelected, offset -> WheelItemText(text = "$item 月", selected = isSelected, offset = offset) }
                        )
                        // 日
                        WheelPicker(
                            items = (1..daysInSelectedMonth).toList(),
                            selectedItem = selectedDay.coerceIn(1, daysInSelectedMonth),
                            onItemSelected = { d ->
                                if (initializedState.value) {
                                    // The day wheel lists only 1..daysInSelectedMonth, so d is
                                    // already valid and needs no clamping.
                                    if (isSelectingStart(selectingStart)) {
                                        setStartDay(startDayState, d)
                                    } else {
                                        setEndDay(endDayState, d)
                                    }
                                    setFlag(errorShownState, false)
                                }
                            },
                            visibleItemCount = wheelItemCount,
                            itemHeight = selectorHeight,
                            modifier = Modifier.weight(0.9f),
                            itemContent = { item, isSelected, offset -> WheelItemText(text = "$item 日", selected = isSelected, offset = offset) }
                        )
                    }
                }

                // Separates the wheels from the summary box.
                Spacer(Modifier.height(14.dp))

                // ── 日期摘要 ──
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = if (isErrorShown(errorShownState)) {
                        // A faint error tint marks the summary after a rejected confirm.
                        MaterialTheme.colorScheme.error.copy(alpha = 0.08f)
                    } else {
                        AppColors.swatch1.copy(alpha = 0.06f)
                    },
                    tonalElevation = 0.dp,
                    shadowElevation = 0.dp
                ) {
                    // Read once here so both date texts use the same error state in this
                    // composition.
                    val errorShown = isErrorShown(errorShownState)
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Always shows both dates, whatever end the wheels are editing.
                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = formatDate(getStartYear(startYearState), getStartMonth(startMonthState), getStartDay(startDayState)),
                                color = if (!errorShown) {
                                    AppColors.swatch1
                                } else {
                                    MaterialTheme.colorScheme.error
                                },
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleSmall
                            )
                            Text(
                                "  ~  ",
                                color = AppColors.swatch36,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Text(
                                text = formatDate(getEndYear(endYearState), getEndMonth(endMonthState), getEndDay(endDayState)),
                                color = if (!errorShown) {
                                    AppColors.swatch1
                                } else {
                                    MaterialTheme.colorScheme.error
                                },
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleSmall
                            )
                        }
                        // The message appears only after a failed confirm, not while the user is
                        // still scrolling into an invalid range.
                        if (isErrorShown(errorShownState)) {
                            Text(
                                text = "开始时间不能晚于结束时间",
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.padding(top = 4.dp)
                            )
                        }
                    }
                }

                // Separates the summary from the buttons.
                Spacer(Modifier.height(14.dp))

                // ── 按钮行 ──
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Cancel does the same thing as dismissing the dialog from outside: it only
                    // calls onDismiss.
                    TextButton(onClick = onDismiss) {
                        Text("取消")
                    }
                    Spacer(Modifier.width(8.dp))
                    // Uses isValid from the latest composition. Equal start and end dates pass
                    // because the check uses <=.
                    Button(
                        onClick = {
                            if (isValid) {
                                // Arguments go in start year, month, day, then end year, month,
                                // day. The dialog does not close itself here, so the caller has to
                                // stop showing it.
                                onConfirm(
                                    getStartYear(startYearState), getStartMonth(startMonthState), getStartDay(startDayState),
                                    getEndYear(endYearState), getEndMonth(endMonthState), getEndDay(endDayState)
                                )
                            } else {
                                // Only colours the summary and shows the message; the selection is
                                // left unchanged.
                                setFlag(errorShownState, true)
                            }
                        },
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = AppColors.swatch1
                        )
                    ) {
                        Text("确定")
                    }
                }
            }
        }
    }
}

// ── 日期格式化 ──

private fun formatDate(year: Int, month: Int, day: Int): String {
    // No zero padding. For example, 2024, 3, 5 gives "2024年3月5日".
    return "$year" + "年$month" + "月$day" + "日"
}

/**
 * Keeps a day inside 1 to the month's length. For example, day 31 in a 30-day month becomes 30.
 */
private fun clampDay(month: Int, year: Int, day: Int): Int {
    val maxDays = CartUiState.daysInMonth(month, year)
    return day.coerceIn(1, maxDays)
}

/**
 * Packs a date into one sortable integer. For example, 2024-03-05 gives 20240305. Comparing keys
 * follows calendar order as long as month and day each stay below 100.
 */
private fun dateKey(year: Int, month: Int, day: Int): Int {
    return year * 10000 + month * 100 + day
}

// ── 可点击的开始/结束 Tab ──

@Composable
private fun TabChip(
    label: String,
    dateText: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The selected chip gets a filled background and accent text, and the other chip stays
    // transparent with muted colours.
    val bgColor = if (selected) AppColors.swatch16 else Color.Transparent
    val textColor = if (selected) AppColors.swatch1 else AppColors.swatch36
    val dateColor = if (selected) AppColors.swatch1 else AppColors.swatch34

    // Passing onClick makes the whole chip area the click target.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = bgColor,
        tonalElevation = 0.dp,
        shadowElevation = if (selected) 2.dp else 0.dp
    ) {
        // Puts the label above the formatted date, both centred.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = textColor
            )
            Text(
                text = dateText,
                style = MaterialTheme.typography.labelMedium,
                color = dateColor,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}

// ── 滚轮文字 ──

@Composable
internal fun WheelItemText(text: String, selected: Boolean, offset: Int) {
    // Colour depends on selected, while fading and size depend on the distance from the centre
    // row. At offset 0 the text is at full alpha and 18 sp, at ±1 it is at 0.45 alpha and 14 sp,
    // and any farther row gets 0.15 alpha and 11 sp.
    val baseColor = if (selected) AppColors.swatch1 else AppColors.swatch32
    val alpha = when (abs(offset)) {
        0 -> 1f
        1 -> 0.45f
        else -> 0.15f
    }
    val size = when (abs(offset)) {
        0 -> 18.sp
        1 -> 14.sp
        else -> 11.sp
    }
    // maxLines = 1 keeps long labels such as "2024 年" from wrapping in a narrow column.
    Text(
        text = text,
        color = baseColor.copy(alpha = alpha),
        fontSize = size,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        textAlign = TextAlign.Center,
        maxLines = 1
    )
}
