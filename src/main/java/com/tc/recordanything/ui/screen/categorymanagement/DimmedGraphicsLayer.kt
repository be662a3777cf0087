/*
 * Graphics-layer block that sets the layer alpha to 0.35, so content draws at roughly a third of
 * full opacity; ItemContentRenderer applies it to rows under the dragged category.
 */
package com.tc.recordanything.ui.screen.categorymanagement

import androidx.compose.ui.graphics.GraphicsLayerScope

object DimmedGraphicsLayer : Function1<GraphicsLayerScope, Unit> {
    private fun applyDimmedAlpha(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = 0.35f
    }

    override fun invoke(p1: GraphicsLayerScope) {
        applyDimmedAlpha(p1)
    }
}
