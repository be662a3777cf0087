package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun LazyItemScope.ImageItemContent(
    items: List<String>,
    index: Int,
    isEditing: Boolean,
    imagePaths: List<String>,
    onValueChanged: (String) -> Unit
) {
    val value = items[index]

    // Keyed on all three inputs, so a new remover is built whenever the path list, this path or
    // the callback changes, and never holds a stale list.
    val removeImagePath = remember(imagePaths, value, onValueChanged) {
        ImagePathRemover(
            imagePaths = imagePaths,
            onValueChanged = onValueChanged,
            value = value
        )
    }

    renderImagePreview(
        imagePath = value,
        isEditing = isEditing,
        onRemoveImage = removeImagePath
    )
}
