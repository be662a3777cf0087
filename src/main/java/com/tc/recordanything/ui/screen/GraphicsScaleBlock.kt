package com.tc.recordanything.ui.screen

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * 应用缩放效果的 graphicsLayer block
 */
internal fun applyScale(s: State<Float>): (GraphicsLayerScope) -> Unit = { layer ->
    layer.scaleX = s.value
    layer.scaleY = s.value
}
