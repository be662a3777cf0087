/*
 * Shows a dialog that picks a day first, then an hour and minute, and returns them as one
 * LocalDateTime. A single flag switches the body between the material DatePicker and
 * TimeWheelPicker. The date state and the hour and minute survive that switch. The first confirm
 * press moves to the time step, and only the second calls onSelect. The dialog never hides itself,
 * so the caller must set visible to false.
 */
package com.tc.recordanything.ui.component.common.time

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * Two-step picker: first the day (calendar), then the time (hour and minute wheels). [onSelect]
 * gets the chosen local date-time; [onDismiss] closes without a choice. Opens on [initial], or on
 * now when it is null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DateTimePickerDialog(
    visible: Boolean,
    initial: LocalDateTime?,
    onDismiss: () -> Unit,
    onSelect: (LocalDateTime) -> Unit,
) {
    // Returning early drops the remembered state below, so each reopening starts again from
    // initial or from now.
    if (!visible) return
    // Recomputed on every recomposition, but the remembered states below take it only on first
    // composition.
    val start = initial ?: Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
    // The material date picker works in UTC days.
    val dateState = rememberDatePickerState(start.date.atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds())
    // false shows the date step, true the time step.
    var pickingTime by remember { mutableStateOf(false) }
    var hour by remember { mutableIntStateOf(start.hour) }
    var minute by remember { mutableIntStateOf(start.minute) }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxWidth().padding(16.dp), shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surface) {
            Column(Modifier.padding(8.dp)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // Back appears only on the time step and returns to the calendar, keeping the
                    // chosen day and time.
                    if (pickingTime) IconButton(onClick = { pickingTime = false }, content = DateTimePickerSingletons.backIconLambda)
                    Text(if (pickingTime) "选择时间" else "选择日期", Modifier.weight(1f).padding(start = 12.dp), style = MaterialTheme.typography.titleMedium)
                    IconButton(onClick = onDismiss, content = DateTimePickerSingletons.closeIconLambda)
                }
                if (pickingTime) {
                    TimeWheelPicker(hour, minute, { hour = it }, { minute = it }, Modifier.padding(24.dp))
                } else {
                    DatePicker(state = dateState, title = null, headline = null, showModeToggle = false)
                }
                Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                    TextButton(onClick = onDismiss, content = DateTimePickerSingletons.cancelButtonLambda)
                    // Disabled while no day is selected, so both steps require a date.
                    Button(
                        onClick = {
                            val millis = dateState.selectedDateMillis
                            if (!pickingTime) pickingTime = true
                            else if (millis != null) {
                                // The selected millis mark UTC midnight, so reading them back in
                                // UTC gives the chosen calendar day. A local zone west of UTC
                                // would turn that midnight into the previous evening, a day early.
                                val date = Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.UTC).date
                                // Seconds and nanoseconds of the result are zero.
                                onSelect(LocalDateTime(date, LocalTime(hour, minute)))
                            }
                        },
                        enabled = dateState.selectedDateMillis != null,
                        content = DateTimePickerSingletons.confirmButtonLambda,
                    )
                }
            }
        }
    }
}
