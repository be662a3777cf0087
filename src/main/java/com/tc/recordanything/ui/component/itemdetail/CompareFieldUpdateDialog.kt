/*
 * Lists recognized field changes, each with a checkbox, showing the current value next to the new
 * one. The caller owns which keys are ticked: the dialog only reads selectedFieldKeys and reports
 * each toggle through onFieldSelectionChange, so the caller must update the set for a tick to
 * appear. 更新 calls onUpdateClick with no arguments, leaving the caller to apply its own selection.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tc.recordanything.services.model.FieldMapping

/**
 * 字段对比更新弹窗：逐项显示当前值与识别出的新值，勾选的字段在「更新」时应用。
 */
@Composable
fun CompareFieldUpdateDialog(
    fieldMappings: List<FieldMapping>,
    selectedFieldKeys: Set<String>,
    onFieldSelectionChange: (String, Boolean) -> Unit,
    onUpdateClick: () -> Unit,
    onCancelClick: () -> Unit,
    title: String = "扫码识别结果",
) {
    // Dismissing by tapping outside or pressing back counts as cancel.
    AlertDialog(
        onDismissRequest = onCancelClick,
        title = { Text(title) },
        text = {
            LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
                // Keys must be unique within fieldMappings, both for the lazy list and because
                // selection is tracked by key.
                items(fieldMappings, key = { it.key }) { field ->
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = field.key in selectedFieldKeys,
                            onCheckedChange = { onFieldSelectionChange(field.key, it) }
                        )
                        Column {
                            Text(field.displayName, style = MaterialTheme.typography.bodyLarge)
                            // A blank current value is shown as （空）, while the new value is shown
                            // as given, even when it is blank.
                            Text(
                                "${field.currentValue.ifBlank { "（空）" }} → ${field.newValue}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onUpdateClick, enabled = selectedFieldKeys.isNotEmpty()) { Text("更新") } },
        dismissButton = { TextButton(onClick = onCancelClick) { Text("取消") } }
    )
}
