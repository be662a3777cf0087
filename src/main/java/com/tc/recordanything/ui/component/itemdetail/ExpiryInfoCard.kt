/*
 * Shows and collects an item's expiry data in two modes. In Direct mode only the expiration date
 * is editable; in Calculate mode the user enters a production date plus a shelf-life value and
 * unit. The card does no date math: it reads both dates from the Item and reports each input
 * through its callbacks. The mode, value, unit and showExpiryInput flag are all owned by the
 * caller.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.tc.recordanything.datamodel.model.ExpiryInputMode
import com.tc.recordanything.ui.component.common.ComponentSizes
import com.tc.recordanything.ui.component.common.LayerCard
import com.tc.recordanything.ui.component.common.pastelOutlinedTextFieldColors
import com.tc.recordanything.ui.component.common.time.DatePickerField
import com.tc.recordanything.util.ExpiryInputUnit
import product.Item

/**
 * 保质期卡片：直接输入到期日，或由生产日期 + 保质期计算到期日。
 */
@Composable
fun ExpiryInfoCard(
    item: Item,
    isEditing: Boolean,
    expiryInputMode: ExpiryInputMode,
    showExpiryInput: Boolean,
    expiryInputUnit: ExpiryInputUnit,
    expiryInputValue: String,
    onModeSelected: (ExpiryInputMode) -> Unit,
    onValueInput: (String) -> Unit,
    onUnitInput: (ExpiryInputUnit) -> Unit,
    onProductionDateChange: (Long?) -> Unit,
    onExpirationDateChange: (Long?) -> Unit,
    onSetReminderClick: () -> Unit,
    onClose: () -> Unit,
) {
    LayerCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(ComponentSizes.margin),
            verticalArrangement = Arrangement.spacedBy(ComponentSizes.padding)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("保质期", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                // The reminder button is active in both view and edit mode.
                TextButton(onClick = onSetReminderClick) { Text("提醒设置") }
            }
            // The mode chips, and the 收起 button further below, appear only while editing with
            // showExpiryInput set.
            if (isEditing && showExpiryInput) {
                Row(horizontalArrangement = Arrangement.spacedBy(ComponentSizes.padding)) {
                    FilterChip(
                        selected = expiryInputMode == ExpiryInputMode.Direct,
                        onClick = { onModeSelected(ExpiryInputMode.Direct) },
                        label = { Text("直接输入到期日") }
                    )
                    FilterChip(
                        selected = expiryInputMode == ExpiryInputMode.Calculate,
                        onClick = { onModeSelected(ExpiryInputMode.Calculate) },
                        label = { Text("生产日期+保质期") }
                    )
                }
            }
            // Calculate-mode inputs stay visible outside editing, though disabled, so the stored
            // production date and shelf-life entry can still be read.
            if (expiryInputMode == ExpiryInputMode.Calculate) {
                DatePickerField(
                    label = "生产日期",
                    selectedSeconds = item.production_date,
                    onDateChange = onProductionDateChange,
                    enabled = isEditing
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The shelf-life value is kept as raw text. The decimal keyboard only suggests
                    // input, and nothing here parses or checks it.
                    OutlinedTextField(
                        value = expiryInputValue,
                        onValueChange = onValueInput,
                        label = { Text("保质期") },
                        enabled = isEditing,
                        singleLine = true,
                        colors = pastelOutlinedTextFieldColors(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        modifier = Modifier.weight(1f)
                    )
                    // There is one chip per ExpiryInputUnit entry, in declaration order. The chips
                    // are never disabled, so the click handler itself ignores taps when not
                    // editing.
                    ExpiryInputUnit.entries.forEach { unit ->
                        FilterChip(
                            selected = unit == expiryInputUnit,
                            onClick = { if (isEditing) onUnitInput(unit) },
                            label = { Text(unit.label) }
                        )
                    }
                }
            }
            // This field is always shown but is editable only while editing in Direct mode. In
            // Calculate mode it only displays whatever expiration_date the caller has set.
            DatePickerField(
                label = "到期日期",
                selectedSeconds = item.expiration_date,
                onDateChange = onExpirationDateChange,
                enabled = isEditing && expiryInputMode == ExpiryInputMode.Direct
            )
            if (isEditing && showExpiryInput) {
                TextButton(onClick = onClose) { Text("收起") }
            }
        }
    }
}
