/*
 * Graphics-layer block that sets alpha to 0, so the content keeps its layout space but draws
 * nothing visible; the dragged row's placeholder uses it.
 */
package com.tc.recordanything.ui.screen.categorymanagement

import androidx.compose.ui.graphics.GraphicsLayerScope

object FadeOutGraphicsLayer : Function1<GraphicsLayerScope, Unit> {
    private fun applyFadeOutAlpha(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = 0f
    }

    override fun invoke(p1: GraphicsLayerScope) {
        applyFadeOutAlpha(p1)
    }
}
