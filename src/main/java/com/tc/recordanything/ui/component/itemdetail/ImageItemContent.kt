/*
 * Shows one entry of an image list as an 80dp rounded, cropped thumbnail that opens
 * LargeImageScreen when tapped. ImageItemContent takes items[index] and builds an ImagePathRemover
 * over imagePaths. renderImagePreview wires that remover to a close button that is drawn only
 * while editing. Tapping the button reports the remaining paths through onValueChanged.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import coil3.compose.AsyncImage
import com.tc.recordanything.ui.screen.LargeImageScreen
import com.tc.recordanything.util.AppFiles
import io.github.vinceglb.filekit.path

@Composable
fun LazyItemScope.ImageItemContent(
    items: List<String>,
    index: Int,
    isEditing: Boolean,
    imagePaths: List<String>,
    onValueChanged: (String) -> Unit
) {
    // An index outside items throws IndexOutOfBoundsException here, before anything is drawn.
    val value = items[index]

    // The remover is keyed on all three inputs, so it is rebuilt whenever the path list, this
    // entry or the callback changes. Without that, a removal could write back an outdated list or
    // call an outdated callback.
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

/**
 * One image of an image attribute: a thumbnail that opens large on tap, with a remove button while
 * editing.
 */
@Composable
private fun renderImagePreview(
    imagePath: String,
    isEditing: Boolean,
    onRemoveImage: () -> Unit
) {
    // currentOrThrow throws if no Voyager navigator is provided above this composable.
    val navigator = LocalNavigator.currentOrThrow
    // The same resolved path feeds both the image loader and the large view, so the two always
    // show the same file.
    val path = AppFiles.resolveRelative(imagePath).path
    Box(modifier = Modifier.size(80.dp).clip(RoundedCornerShape(8.dp))) {
        // Crop fills the square box, which cuts off the edges of images that are not square.
        AsyncImage(
            model = path,
            contentDescription = "属性图片",
            modifier = Modifier.fillMaxSize().clickable { navigator.push(LargeImageScreen(path)) },
            contentScale = ContentScale.Crop
        )
        if (isEditing) {
            IconButton(onClick = onRemoveImage, modifier = Modifier.align(Alignment.TopEnd).size(24.dp)) {
                Icon(Icons.Default.Close, contentDescription = "删除图片", tint = Color.White)
            }
        }
    }
}
