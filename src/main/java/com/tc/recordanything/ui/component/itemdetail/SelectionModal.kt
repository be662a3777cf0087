/*
 * Lets the user pick one string from a list in a dialog and narrow the list with a search field.
 * The query lives only in this dialog's state, and the filtered list is recomputed from the query
 * and the options. Tapping an entry calls onItemSelected but does not close the dialog. Closing is
 * left to the caller, which gets onDismissRequest from the close button or from the dialog's own
 * dismissal.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.catalog.UnitCatalog

/**
 * 单位选择弹窗：带搜索框的单位列表，点击一项即回调该单位。
 */
@Composable
fun SelectionModal(
    title: String,
    selectedValue: String?,
    onItemSelected: (String) -> Unit,
    onDismissRequest: () -> Unit,
    options: List<String> = UnitCatalog.unitNames.toList()
) {
    // Starts empty each time the dialog enters composition, so a reopened dialog shows the full
    // list.
    var query by remember { mutableStateOf("") }
    // Case-sensitive substring match on the trimmed query. A blank query trims to an empty string,
    // which every option contains, so all options show. For example, " kg" matches any option
    // containing "kg".
    val filtered = remember(query, options) { options.filter { it.contains(query.trim()) } }
    Dialog(onDismissRequest = onDismissRequest) {
        Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    IconButton(onClick = onDismissRequest, content = UnitSelectionDialogLambdas.closeIconLambda)
                }
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = UnitSelectionDialogLambdas.searchPlaceholderLambda,
                    leadingIcon = UnitSelectionDialogLambdas.searchIconLambda,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // Height is capped at 360dp so a long option list scrolls inside the dialog
                // instead of growing it.
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    // With no match, a single placeholder entry is added and the items call below
                    // adds nothing.
                    if (filtered.isEmpty()) {
                        item(content = UnitSelectionDialogLambdas.unitNotFoundLazyItemLambda)
                    }
                    // An entry is highlighted when it equals selectedValue. A null selectedValue
                    // highlights none, and duplicate options equal to it are all highlighted.
                    items(filtered) { unit ->
                        Text(
                            text = unit,
                            color = if (unit == selectedValue) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onItemSelected(unit) }
                                .padding(vertical = 12.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * 列表为空时的提示文字。
 */
@Composable
internal fun EmptyStateEntry(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp)
    )
}
