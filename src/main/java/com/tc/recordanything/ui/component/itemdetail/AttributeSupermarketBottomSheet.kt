/*
 * Lists attribute templates in a modal bottom sheet, each row showing its name and, when not
 * blank, its description. Tapping a row reports that template through onSelect, and closing the
 * sheet reports onDismiss. Selecting a row does not close the sheet here, so the caller decides
 * whether it stays open.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import product.AttributeTemplate

/**
 * 属性超市：列出所有属性模板，点击一项即添加为自定义属性。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttributeSupermarketBottomSheet(
    templates: List<AttributeTemplate>,
    onSelect: (AttributeTemplate) -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Text("添加属性", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
        // The height is capped at 480dp so a long template list scrolls inside the sheet instead
        // of growing it.
        LazyColumn(modifier = Modifier.heightIn(max = 480.dp)) {
            // With no templates, a single placeholder row is shown, and the items call below then
            // adds nothing.
            if (templates.isEmpty()) {
                item { EmptyStateEntry("暂无属性模板") }
            }
            // Rows are keyed by template_id, so ids must be unique across the list or the lazy
            // column throws.
            items(templates, key = { it.template_id }) { template ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(template) }
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    Text(template.name, style = MaterialTheme.typography.bodyLarge)
                    if (template.description.isNotBlank()) {
                        Text(template.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
}
