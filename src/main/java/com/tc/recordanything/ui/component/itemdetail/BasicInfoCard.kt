package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import com.tc.recordanything.ui.component.common.ComponentSizes
import com.tc.recordanything.ui.component.common.LayerCard
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.ui.component.common.guide.guidedAnchor
import com.tc.recordanything.ui.component.common.pastelOutlinedTextFieldColors
import product.Item
import product.ItemType

/**
 * 基础信息卡片：名称、物品模板（类型）、条码（可扫码）和描述。
 * The type selector is the anchor "item_type_dropdown" of the item type guide.
 */
@Composable
fun BasicInfoCard(
    item: Item,
    isEditing: Boolean,
    itemTypes: List<ItemType>,
    onNameChange: (String) -> Unit,
    onBarcodeChange: (String) -> Unit,
    onScanBarcode: () -> Unit,
    onTypeSelected: (Long) -> Unit,
    onDescriptionChange: (String) -> Unit,
    guideState: GuideState,
    onFocusChange: (Boolean) -> Unit
) {
    var typeMenuExpanded by remember { mutableStateOf(false) }
    val focusModifier = Modifier.fillMaxWidth().onFocusChanged { if (it.isFocused) onFocusChange(true) }
    LayerCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(ComponentSizes.margin),
            verticalArrangement = Arrangement.spacedBy(ComponentSizes.padding)
        ) {
            Text("基础信息", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(
                value = item.name,
                onValueChange = onNameChange,
                label = { Text("物品名称") },
                enabled = isEditing,
                singleLine = true,
                colors = pastelOutlinedTextFieldColors(),
                modifier = focusModifier
            )
            Box(modifier = Modifier.guidedAnchor("item_type_dropdown", guideState)) {
                OutlinedButton(
                    onClick = { typeMenuExpanded = true },
                    enabled = isEditing,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    val typeName = itemTypes.firstOrNull { it.type_id == item.item_type_id }?.name ?: "请选择物品模板"
                    Text("物品模板：$typeName")
                }
                DropdownMenu(expanded = typeMenuExpanded, onDismissRequest = { typeMenuExpanded = false }) {
                    itemTypes.forEach { type ->
                        DropdownMenuItem(
                            text = { Text(type.name) },
                            onClick = {
                                typeMenuExpanded = false
                                onTypeSelected(type.type_id)
                            }
                        )
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = item.barcode ?: "",
                    onValueChange = onBarcodeChange,
                    label = { Text("条码") },
                    enabled = isEditing,
                    singleLine = true,
                    colors = pastelOutlinedTextFieldColors(),
                    modifier = Modifier.weight(1f).onFocusChanged { if (it.isFocused) onFocusChange(true) }
                )
                if (isEditing) {
                    TextButton(onClick = onScanBarcode) { Text("扫码") }
                }
            }
            OutlinedTextField(
                value = item.description ?: "",
                onValueChange = onDescriptionChange,
                label = { Text("描述") },
                enabled = isEditing,
                colors = pastelOutlinedTextFieldColors(),
                modifier = focusModifier
            )
        }
    }
}
