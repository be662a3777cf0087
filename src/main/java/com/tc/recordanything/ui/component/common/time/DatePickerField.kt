/*
 * Shows a read-only outlined field for an optional epoch-seconds timestamp and opens a date-time
 * dialog to change it. One remembered boolean state is shared by the field click, the trailing
 * icon and the dialog callbacks, through small helpers that read or set it. Picking a date turns
 * the local date-time into seconds in the system time zone, reports them through onDateChange and
 * closes the dialog. The clear icon reports null instead. Only the open flag is kept here, so the
 * caller must pass the new value back in as selectedSeconds.
 */
package com.tc.recordanything.ui.component.common.time

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tc.recordanything.ui.component.common.Spacing
import com.tc.recordanything.ui.component.common.pastelOutlinedTextFieldColors
import com.tc.recordanything.util.DateTimeUtils
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * 日期选择字段组件
 * 显示标签、日期值以及日期选择器对话框
 */
@Composable
fun DatePickerField(
    label: String,
    value: String = "",
    selectedSeconds: Long?,
    onDateChange: ((Long?) -> Unit)?,
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    // This is the dialog's open flag. It is remembered so it survives recomposition, and the state
    // object itself is handed to the helpers below so each of them can change it.
    val showPicker = remember { mutableStateOf(false) }

    // A null selection leaves the picker with no initial date; zero or negative seconds open it on
    // the fixed default instant instead of the epoch.
    val currentDateTime = selectedSeconds?.let {
        if (it <= 0L) {
            val defaultInstant = Instant.fromEpochSeconds(1735660800L) // 2025-01-01 00:00 UTC+8
            defaultInstant.toLocalDateTime(TimeZone.currentSystemDefault())
        } else {
            Instant.fromEpochSeconds(it).toLocalDateTime(TimeZone.currentSystemDefault())
        }
    }

    // The placeholder text is shown when no seconds are given, and also when formatting returns
    // null or an empty string.
    val displayValue = selectedSeconds?.let { seconds ->
        DateTimeUtils.formatDateTime(seconds)
            ?.takeIf { it.isNotEmpty() } ?: "未设置"
    } ?: "未设置"

    // The text field is disabled and read-only, so it takes no typing. Opening the dialog goes
    // through the clickable modifier, and onFieldClick checks enabled before opening.
    OutlinedTextField(
        value = displayValue,
        onValueChange = {},
        modifier = modifier.clickable { onFieldClick(enabled, showPicker) },
        enabled = false,
        readOnly = true,
        label = { renderLabel(label) },
        trailingIcon = { renderTrailing(value, onDateChange, enabled, showPicker) },
        shape = RoundedCornerShape(Spacing.mediumLarge),
        colors = pastelOutlinedTextFieldColors()
    )

    // The dialog is composed on every pass. It gets the open flag as its visibility and a starting
    // date that may be null.
    DateTimePickerDialog(
        isShowing(showPicker),
        currentDateTime,
        onDismiss = { dismiss(showPicker) },
        onSelect = { dateTime -> onDateSelected(onDateChange, showPicker, dateTime) }
    )
}

/**
 * Returns without opening when the field is disabled.
 */
private fun onFieldClick(enabled: Boolean, showPicker: MutableState<Boolean>) {
    if (enabled) setOpen(showPicker, true)
}

private fun isShowing(showPicker: MutableState<Boolean>) = showPicker.value

private fun setOpen(showPicker: MutableState<Boolean>, value: Boolean) {
    showPicker.value = value
}

@Composable
private fun renderLabel(label: String) {
    Text(text = label)
}

@Composable
private fun renderTrailing(
    value: String,
    onDateChange: ((Long?) -> Unit)?,
    enabled: Boolean,
    showPicker: MutableState<Boolean>
) {
    // The trailing slot depends on value, not on selectedSeconds. A blank value shows a date icon
    // only when a change callback exists. Otherwise the value text is shown, followed by a clear
    // icon when enabled or an 8 dp spacer when not.
    if (value.isBlank()) {
        if (onDateChange != null) {
            IconButton(
                onClick = { onTrailingIconClick(enabled, showPicker) },
                content = { Icon(Icons.Filled.DateRange, contentDescription = "选择日期") }
            )
        }
    } else {
        androidx.compose.foundation.layout.Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = value,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            if (enabled) {
                IconButton(
                    onClick = { onClearClick(onDateChange) },
                    content = { Icon(Icons.Filled.Clear, contentDescription = "清除") }
                )
            } else {
                Spacer(modifier = Modifier.width(8.dp))
            }
        }
    }
}

/**
 * Clearing is reported as a null selection. With no callback, the click has no effect.
 */
private fun onClearClick(onDateChange: ((Long?) -> Unit)?) {
    onDateChange?.invoke(null)
}

/**
 * Applies the same enabled check as the field click, here for the date icon.
 */
private fun onTrailingIconClick(enabled: Boolean, showPicker: MutableState<Boolean>) {
    if (enabled) setOpen(showPicker, true)
}

private fun dismiss(showPicker: MutableState<Boolean>) {
    setOpen(showPicker, false)
}

/**
 * Converts using the current system time zone, which is the same zone used above to build the
 * dialog's starting date.
 */
private fun onDateSelected(
    onDateChange: ((Long?) -> Unit)?,
    showPicker: MutableState<Boolean>,
    dateTime: LocalDateTime
) {
    // The caller is notified before the dialog closes, so it sees the new seconds in the same
    // event.
    val seconds = dateTime.toInstant(TimeZone.currentSystemDefault()).epochSeconds
    onDateChange?.invoke(seconds)
    setOpen(showPicker, false)
}
