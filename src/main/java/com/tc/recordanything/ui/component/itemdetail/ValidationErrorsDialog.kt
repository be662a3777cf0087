/*
 * Shows a modal alert that explains why an item cannot be saved, based on a ValidationResult. When
 * the result is valid, nothing is drawn. Otherwise the confirm button and an outside dismissal
 * both call the same callback, and the body is a scrollable list that groups each field's messages
 * under the field's name. The dialog stays visible as long as an invalid result is passed, so the
 * caller has to replace or clear the result inside onDismissRequest.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tc.recordanything.datamodel.model.ValidationResult

@Composable
internal fun ValidationErrorsDialog(
    result: ValidationResult,
    onDismissRequest: () -> Unit
) {
    // Because of this early return, a valid result composes nothing, so callers can invoke this
    // function without checking the result first.
    if (result.isValid) return
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = { DismissButton(onDismissRequest) },
        title = { Text("无法保存") },
        text = { ValidationErrorsBody(result) }
    )
}

@Composable
private fun DismissButton(onDismissRequest: () -> Unit) {
    TextButton(
        onClick = onDismissRequest,
        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary),
        content = { Text("确定") }
    )
}

@Composable
private fun ValidationErrorsBody(result: ValidationResult) {
    // Vertical scrolling keeps a long list of errors reachable within the dialog's bounded height.
    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
        Text("保存失败，存在以下问题需要修正：")
        Spacer(Modifier.height(8.dp))
        // Each entry is split into a field and its messages. For example, a field with two
        // messages renders one red bracketed heading followed by two indented dash lines.
        result.errors.forEach { (field, messages) ->
            Text(
                text = "[$field]",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.titleSmall
            )
            messages.forEach { message ->
                Text(
                    text = "- $message",
                    modifier = Modifier.padding(start = 8.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // A small gap separates each field's group from the next one.
            Spacer(Modifier.height(4.dp))
        }
    }
}
