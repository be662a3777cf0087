/*
 * Closed set of highlight shapes a guide step can use.
 */
package com.tc.recordanything.ui.component.common.guide

import androidx.compose.ui.unit.Dp

sealed interface GuideShape {
    data object Rect : GuideShape
    data class RoundedRect(val corner: Dp) : GuideShape
    data object Circle : GuideShape
}
