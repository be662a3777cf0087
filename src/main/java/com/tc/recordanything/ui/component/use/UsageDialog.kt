/*
 * Shows an AlertDialog where the user enters how much of an item was used, backed by a
 * UsageDialogViewModel that the dialog creates, initializes and disposes. Each keystroke goes to
 * the view model, and the dialog redraws from the view model's state, loading and error flows.
 * Confirm, and in edit mode withdraw, call the view model with onConfirm as the success callback
 * and keep failures in a local message. collectScrollFocus is a separate helper that clears focus
 * when a scroll starts.
 */
package com.tc.recordanything.ui.component.use

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.tc.recordanything.presenter.viewmodel.UsageDialogViewModel
import com.tc.recordanything.util.NumberFormatUtils
import kotlinx.coroutines.flow.collectLatest
import product.Item
import product.UsageRecord

/**
 * 滚动时清除焦点
 */
internal suspend fun collectScrollFocus(scrollState: ScrollState, clearAllFocus: () -> Unit) {
    // snapshotFlow emits only when the flag differs from its last value, so the collector sees one
    // true per scroll gesture; this call suspends until its caller's scope is cancelled.
    snapshotFlow { scrollState.isScrollInProgress }
        .collectLatest { inProgress ->
            if (inProgress) {
                // Only the start of a scroll clears focus; the end of a scroll restores nothing.
                clearAllFocus()
            }
        }
}

/**
 * 使用信息弹窗：输入本次使用量（编辑已有记录时可撤回）。
 * onConfirm receives the updated item, or null when the view model returned none.
 */
@Composable
fun UsageDialog(
    item: Item,
    existingRecord: UsageRecord?,
    onDismiss: () -> Unit,
    onConfirm: (Item?) -> Unit
) {
    // The view model is not keyed on the item, so one instance survives recompositions and relies
    // on the effect below to re-initialize it.
    val viewModel = remember { UsageDialogViewModel() }
    DisposableEffect(viewModel) { onDispose { viewModel.onDispose() } }
    // This re-runs only when the item id or the record changes, so an item with the same id but
    // changed fields is not re-initialized.
    LaunchedEffect(item.item_id, existingRecord) { viewModel.initialize(item, existingRecord) }
    val state by viewModel.state.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val loadError by viewModel.errorMessages.collectAsState()
    var actionError by remember { mutableStateOf<String?>(null) }
    // Tapping outside or pressing back calls only onDismiss and never touches the view model.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (state.isEditMode) "编辑使用记录" else "使用：${item.name}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // This line uses usageUnit, while the field suffix shows selectedUnit, so the two
                // units can differ on screen.
                Text("剩余可用：${NumberFormatUtils.formatDecimal(state.remainingAvailableQuantity)} ${state.usageUnit}")
                OutlinedTextField(
                    value = state.inputQuantity,
                    onValueChange = {
                        // 重新输入后清除上次确定时的错误
                        actionError = null
                        viewModel.onInputChanged(it)
                    },
                    label = { Text("使用数量") },
                    suffix = { Text(state.selectedUnit) },
                    singleLine = true,
                    isError = !state.validationResult.isValid,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                (actionError ?: loadError ?: state.validationResult.errorMessage)?.let {
                    // Only one message shows. An action error wins over a load error, which wins
                    // over validation. For example, after a failed confirm with invalid input,
                    // only the action error appears until the user types again.
                    Text(it, color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !isLoading,
                onClick = { viewModel.confirmUsage(onSuccess = onConfirm, onError = { actionError = it }) }
            ) { Text("确定") }
        },
        dismissButton = {
            Row {
                if (state.isEditMode) {
                    // Withdrawing shares onConfirm with confirm, so the caller cannot tell the two
                    // outcomes apart.
                    TextButton(onClick = { viewModel.deleteUsageRecord(onSuccess = onConfirm, onError = { actionError = it }) }) {
                        Text("撤回")
                    }
                }
                TextButton(onClick = onDismiss) { Text("取消") }
            }
        }
    )
}
