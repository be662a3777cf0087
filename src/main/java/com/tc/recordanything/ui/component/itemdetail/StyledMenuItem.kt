/*
 * Bundles what one styled menu entry needs: its title, colour, selected state, click action and an
 * optional drawable icon, which defaults to none.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.DrawableResource

internal data class StyledMenuItem(
    val title:      String,
    val color:      Color,
    val isSelected: Boolean,
    val onClick:    () -> Unit,
    val icon:       DrawableResource? = null
)
