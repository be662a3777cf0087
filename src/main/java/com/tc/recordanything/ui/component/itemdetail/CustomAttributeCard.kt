/*
 * Displays one item attribute as a card whose body depends on template_type. IMAGE attributes show
 * a scrolling row of images; every other type shows a single text field with the unit as a suffix.
 * All value changes leave through onValueChange. Name, description and unit are edited in a local
 * dialog and reported together on confirm, and the card keeps no state beyond that dialog.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.tc.recordanything.ui.component.common.ComponentSizes
import com.tc.recordanything.ui.component.common.LayerCard
import com.tc.recordanything.ui.component.common.pastelOutlinedTextFieldColors
import kotlinx.coroutines.launch
import product.AttributeTemplate
import product.ItemAttribute

/**
 * 自定义属性卡片：属性名、说明和值；IMAGE 类型的值是逗号拼接的图片路径。
 * In edit mode the card offers「删除」, which reports [onAttributeClick], and「编辑」, a dialog for the
 * attribute's name, description and unit that reports [onEditCompleted].
 */
@Composable
fun CustomAttributeCard(
    attribute: ItemAttribute,
    template: AttributeTemplate?,
    isEditMode: Boolean,
    onValueChange: (String) -> Unit,
    onEditCompleted: (attribute_id: String, name: String, desc: String, unit: String) -> Unit,
    onRemindClick: () -> Unit,
    onAttributeClick: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // This is the local flag for the edit dialog, and it is lost when the card leaves the
    // composition.
    val showEditDialog = remember { mutableStateOf(false) }
    if (showEditDialog.value) {
        // These remembers sit inside the if, so they are dropped when the dialog closes and
        // reseeded from the attribute each time it opens. Edits abandoned with 取消 therefore do not
        // carry over.
        val name = remember { mutableStateOf(attribute.template_name) }
        val desc = remember { mutableStateOf(attribute.template_description ?: "") }
        // A null description or unit becomes an empty string, so confirming reports "" rather than
        // null for them.
        val unit = remember { mutableStateOf(attribute.template_unit ?: "") }
        AlertDialog(
            onDismissRequest = { showEditDialog.value = false },
            title = { Text("编辑属性") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(ComponentSizes.padding)) {
                    OutlinedTextField(value = name.value, onValueChange = { name.value = it }, label = { Text("名称") }, singleLine = true)
                    OutlinedTextField(value = desc.value, onValueChange = { desc.value = it }, label = { Text("说明") })
                    OutlinedTextField(value = unit.value, onValueChange = { unit.value = it }, label = { Text("单位") }, singleLine = true)
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showEditDialog.value = false
                        onEditCompleted(attribute.attribute_id, name.value, desc.value, unit.value)
                    }
                ) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { showEditDialog.value = false }) { Text("取消") } }
        )
    }
    LayerCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(ComponentSizes.margin),
            verticalArrangement = Arrangement.spacedBy(ComponentSizes.padding)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(attribute.template_name, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                // 提醒 is shown in both modes, while 编辑 and 删除 appear only in edit mode.
                TextButton(onClick = onRemindClick) { Text("提醒") }
                if (isEditMode) {
                    TextButton(onClick = { showEditDialog.value = true }) { Text("编辑") }
                    TextButton(onClick = onAttributeClick) { Text("删除", color = MaterialTheme.colorScheme.error) }
                }
            }
            (attribute.template_description ?: template?.description)?.takeIf { it.isNotBlank() }?.let {
                // The attribute's own description takes priority, and the template's description
                // is used only when the attribute's is null. A blank own description is not
                // replaced and hides the line.
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (attribute.template_type == "IMAGE") {
                // Empty pieces are dropped, so "a.jpg,,b.jpg" gives two paths and an empty value
                // gives none.
                val paths = attribute.value_.split(",").filter { it.isNotBlank() }
                LazyRow(horizontalArrangement = Arrangement.spacedBy(ComponentSizes.padding)) {
                    // Each cell receives the filtered path list, its index, the edit flag and
                    // onValueChange.
                    items(paths.size, contentType = ImageItemTypeLookup(ImageItemContentType, paths)) { index ->
                        ImageItemContent(paths, index, isEditMode, paths, onValueChange)
                    }
                }
                if (isEditMode) {
                    Row {
                        // The photo helpers receive the raw value_ string, not the filtered list,
                        // together with onValueChange.
                        TextButton(onClick = { scope.launch { takeAttributePhoto(attribute.value_, onValueChange) } }) { Text("拍照") }
                        TextButton(onClick = { scope.launch { pickAttributeImage(attribute.value_, onValueChange) } }) { Text("从相册选择") }
                    }
                }
            } else {
                // The unit suffix appears only when template_unit is non-null; an empty unit
                // string still yields an empty suffix.
                OutlinedTextField(
                    value = attribute.value_,
                    onValueChange = onValueChange,
                    enabled = isEditMode,
                    suffix = attribute.template_unit?.let { unit -> { Text(unit) } },
                    colors = pastelOutlinedTextFieldColors(),
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
