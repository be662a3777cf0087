package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A card area of the item detail page. While not editing, a tap on it calls [onClick] (which
 * enters edit mode); while editing, taps go to the content only.
 */
@Composable
fun EditableCard(
    isEditing: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // While editing there is no clickable modifier, so the card shows no ripple and onClick is
    // never called.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (isEditing) Modifier else Modifier.clickable(onClick = onClick))
    ) {
        content()
    }
}

/**
 * Like [EditableCard] for one custom attribute: outside select mode a tap reports
 * [onSelectedChange] with true.
 */
@Composable
fun SelectableCard(
    isSelectMode: Boolean,
    onSelectedChange: (Boolean) -> Unit,
    content: @Composable () -> Unit
) {
    // Select mode takes the place of edit mode. A tap outside it reports true, and this card never
    // reports false.
    EditableCard(isEditing = isSelectMode, onClick = { onSelectedChange(true) }, content = content)
}
