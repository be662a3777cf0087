package com.tc.recordanything.ui.component.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage

/** Full-size photo viewer used by the large image screen. */
object ImagePreviewerHandler {
    /** Shows the photo at [photoUriStr] fitted to the screen; a tap calls [onClick]. */
    @Composable
    fun imagePreview(photoUriStr: String, onClick: () -> Unit) {
        // Fit scales the whole photo into the screen without cropping, leaving empty bands where
        // the shapes differ. The tap area covers the full screen.
        AsyncImage(
            model = photoUriStr,
            contentDescription = "图片",
            modifier = Modifier.fillMaxSize().clickable(onClick = onClick),
            contentScale = ContentScale.Fit,
        )
    }
}
