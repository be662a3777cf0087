/*
 * Shows an item's purchase date and price as a card whose fields are enabled only while editing,
 * and reports every change through callbacks instead of changing the item. The price field keeps
 * its own text state, seeded from item.price. Text that does not parse yet stays on screen, and
 * only usable values are passed up.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.KeyboardType
import com.tc.recordanything.ui.component.common.ComponentSizes
import com.tc.recordanything.ui.component.common.LayerCard
import com.tc.recordanything.ui.component.common.pastelOutlinedTextFieldColors
import com.tc.recordanything.ui.component.common.time.DatePickerField
import com.tc.recordanything.util.NumberFormatUtils
import product.Item

/**
 * 购买信息卡片：购买日期与价格。An empty price field stores null.
 */
@Composable
fun PurchasePriceInfoCard(
    item: Item,
    isEditing: Boolean,
    onPriceChange: (Double?) -> Unit,
    onPurchaseDateChange: (Long?) -> Unit,
    onFocusChange: (Boolean) -> Unit
) {
    // Keyed on item.price and isEditing, so the text is rebuilt from the stored price whenever the
    // parent stores a new price or editing is toggled. Between those changes, keystrokes live only
    // here. A null price seeds an empty field.
    var priceText by remember(item.price, isEditing) {
        mutableStateOf(item.price?.let { NumberFormatUtils.formatDecimal(it) } ?: "")
    }
    LayerCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(ComponentSizes.margin),
            verticalArrangement = Arrangement.spacedBy(ComponentSizes.padding)
        ) {
            Text("购买信息", style = MaterialTheme.typography.titleMedium)
            DatePickerField(
                label = "购买日期",
                selectedSeconds = item.purchase_date,
                onDateChange = onPurchaseDateChange,
                enabled = isEditing
            )
            // Blank text reports null. Text that does not parse, such as "1.2.3", reports nothing,
            // so the last valid price stays stored while the field still shows what was typed.
            // Only gaining focus is reported; losing focus never calls onFocusChange.
            OutlinedTextField(
                value = priceText,
                onValueChange = { text ->
                    priceText = text
                    if (text.isBlank()) onPriceChange(null) else text.toDoubleOrNull()?.let(onPriceChange)
                },
                label = { Text("价格（元）") },
                enabled = isEditing,
                singleLine = true,
                colors = pastelOutlinedTextFieldColors(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.fillMaxWidth().onFocusChanged { if (it.isFocused) onFocusChange(true) }
            )
        }
    }
}
