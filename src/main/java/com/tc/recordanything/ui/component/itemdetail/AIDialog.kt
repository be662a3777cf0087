/*
 * Shows a dialog where the user describes an item in free text, which the view model keeps in its
 * UI state and updates on each keystroke through onInputChanged. Pressing 识别 hands that text to
 * onApplyMappings. When the view model's mapping flow later holds a non-empty list, the dialog
 * forwards it to onOpenFieldMappings. While the state reports loading, the input and the button
 * are disabled and a spinner is shown.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tc.recordanything.presenter.viewmodel.AIDialogViewModel
import com.tc.recordanything.services.model.FieldMapping

/**
 * AI录入弹窗：用一段文字描述物品，识别出的字段经 [AIDialogViewModel.attributeMappingsFlow] 返回。
 * [onApplyMappings] receives the typed text and starts the recognition.
 */
@Composable
fun AIDialog(
    model: AIDialogViewModel,
    onDismiss: () -> Unit,
    onOpenFieldMappings: (List<FieldMapping>) -> Unit,
    onApplyMappings: (String) -> Unit,
) {
    val uiState by model.uiStateFlow.collectAsState()
    val mappings by model.attributeMappingsFlow.collectAsState()
    // The effect is keyed on the list, so it reruns only when a different list arrives. An empty
    // list opens nothing, and an equal list arriving again does not reopen the mappings.
    LaunchedEffect(mappings) {
        if (mappings.isNotEmpty()) onOpenFieldMappings(mappings)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("AI录入") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The field is disabled while isLoading is true, so the text cannot be edited
                // then. The 识别 button below is also off while loading, and whenever the input is
                // blank.
                OutlinedTextField(
                    value = uiState.userInput,
                    onValueChange = model::onInputChanged,
                    placeholder = { Text("例如：昨天在超市买了两袋500克的盐，8块钱，放在厨房柜子里") },
                    enabled = !uiState.isLoading,
                    modifier = Modifier.fillMaxWidth()
                )
                if (uiState.isLoading) CircularProgressIndicator()
                uiState.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onApplyMappings(uiState.userInput) },
                enabled = !uiState.isLoading && uiState.userInput.isNotBlank()
            ) { Text("识别") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}
