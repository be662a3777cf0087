package com.tc.recordanything.ui.component.common.categorydialog

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.resources.Res
import app.resources.categoryDefaultIcon
import coil3.compose.AsyncImage
import com.tc.recordanything.ui.component.common.AppColors
import org.jetbrains.compose.resources.painterResource

/** A category's own icon image when it has one ([icon] is its path), else the default category icon in [tint]. */
@Composable
fun CategoryIcon(icon: String?, modifier: Modifier = Modifier, tint: Color = AppColors.primary) {
    // A blank path counts as no icon, the same as null, so an empty string never reaches the image
    // loader.
    if (icon.isNullOrBlank()) {
        Icon(painterResource(Res.drawable.categoryDefaultIcon), contentDescription = null, modifier = modifier, tint = tint)
    } else {
        // No tint here, so the image keeps its own colours.
        AsyncImage(model = icon, contentDescription = null, modifier = modifier)
    }
}
