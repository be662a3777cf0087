/*
 * Renders an item's basic fields inside a card, with every value read from the passed Item and
 * every change reported back through a callback. The card itself holds only the type menu's open
 * flag. All inputs are disabled unless isEditing is true. The image row is a separate private
 * composable that resolves the stored relative path for display and launches the photo and picker
 * helpers.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import coil3.compose.AsyncImage
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.ComponentSizes
import com.tc.recordanything.ui.component.common.LayerCard
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.ui.component.common.guide.guidedAnchor
import com.tc.recordanything.ui.component.common.pastelOutlinedTextFieldColors
import com.tc.recordanything.ui.screen.LargeImageScreen
import com.tc.recordanything.util.AppFiles
import io.github.vinceglb.filekit.path
import kotlinx.coroutines.launch
import product.Item
import product.ItemType

/**
 * 基础信息卡片：物品图片（拍照/相册，点按看大图）、名称、物品模板（类型）、条码（可扫码）和描述。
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
    onProductImageChanged: (String?) -> Unit,
    guideState: GuideState,
    onFocusChange: (Boolean) -> Unit
) {
    // This flag is local UI state only. It starts closed and is reset both when an entry is picked
    // and when the menu is dismissed.
    var typeMenuExpanded by remember { mutableStateOf(false) }
    // The name and description fields share this modifier. It calls onFocusChange(true) only when
    // a field gains focus and never reports false when focus is lost.
    val focusModifier = Modifier.fillMaxWidth().onFocusChanged { if (it.isFocused) onFocusChange(true) }
    LayerCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(ComponentSizes.margin),
            verticalArrangement = Arrangement.spacedBy(ComponentSizes.padding)
        ) {
            Text("基础信息", style = MaterialTheme.typography.titleMedium)
            ProductImageRow(item.product_image, isEditing, onProductImageChanged)
            OutlinedTextField(
                value = item.name,
                onValueChange = onNameChange,
                label = { Text("物品名称") },
                enabled = isEditing,
                singleLine = true,
                colors = pastelOutlinedTextFieldColors(),
                modifier = focusModifier
            )
            // The box wraps both the button and the menu, so the dropdown is positioned against
            // it. The box is also the area registered under the guide anchor id.
            Box(modifier = Modifier.guidedAnchor("item_type_dropdown", guideState)) {
                OutlinedButton(
                    onClick = { typeMenuExpanded = true },
                    enabled = isEditing,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Shows the name of the first type whose type_id equals the item's
                    // item_type_id. With no match, including an empty type list, the placeholder
                    // prompt is shown instead; for example, item_type_id 3 with types [1, 3] shows
                    // type 3's name.
                    val typeName = itemTypes.firstOrNull { it.type_id == item.item_type_id }?.name ?: "请选择物品模板"
                    Text("物品模板：$typeName")
                }
                DropdownMenu(expanded = typeMenuExpanded, onDismissRequest = { typeMenuExpanded = false }) {
                    // There is one entry per type, in list order. Picking one closes the menu
                    // first and then reports the chosen type_id.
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
                // A null barcode is shown as an empty field. This field uses weight(1f) to leave
                // room for the scan button, so it repeats the focus check instead of reusing
                // focusModifier.
                OutlinedTextField(
                    value = item.barcode ?: "",
                    onValueChange = onBarcodeChange,
                    label = { Text("条码") },
                    enabled = isEditing,
                    singleLine = true,
                    colors = pastelOutlinedTextFieldColors(),
                    modifier = Modifier.weight(1f).onFocusChanged { if (it.isFocused) onFocusChange(true) }
                )
                // The scan button only calls onScanBarcode; no barcode value is set here.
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

/** The item's main photo (product_image): a thumbnail that opens large, and while editing take, pick or remove. */
@Composable
private fun ProductImageRow(image: String?, isEditing: Boolean, onProductImageChanged: (String?) -> Unit) {
    // The scope lets the photo and picker helpers keep running after the click handler returns,
    // and it is cancelled when this row leaves the composition.
    val scope = rememberCoroutineScope()
    // Throws when no Voyager navigator is provided above this composable.
    val navigator = LocalNavigator.currentOrThrow
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(ComponentSizes.padding)) {
        Box(
            modifier = Modifier.size(80.dp).clip(RoundedCornerShape(8.dp)).background(AppColors.swatch16),
            contentAlignment = Alignment.Center
        ) {
            // Null and blank image values both count as no image and show the placeholder text.
            if (image.isNullOrBlank()) {
                Text("暂无图片", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                // The stored value is resolved through AppFiles.resolveRelative. The same resolved
                // path feeds both the thumbnail and the large-image screen.
                val path = AppFiles.resolveRelative(image).path
                AsyncImage(
                    model = path,
                    contentDescription = "物品图片",
                    modifier = Modifier.fillMaxSize().clickable { navigator.push(LargeImageScreen(path)) },
                    contentScale = ContentScale.Crop
                )
            }
        }
        if (isEditing) {
            Column {
                Row {
                    // Both helpers run in the remembered scope and receive onProductImageChanged,
                    // through which any new image is reported.
                    TextButton(onClick = { scope.launch { takeProductPhoto(onProductImageChanged) } }) { Text("拍照") }
                    TextButton(onClick = { scope.launch { pickProductImage(onProductImageChanged) } }) { Text("从相册选择") }
                }
                // Removal is offered only when an image exists, and it reports null rather than an
                // empty string.
                if (!image.isNullOrBlank()) {
                    TextButton(onClick = { onProductImageChanged(null) }) { Text("删除图片", color = MaterialTheme.colorScheme.error) }
                }
            }
        }
    }
}
