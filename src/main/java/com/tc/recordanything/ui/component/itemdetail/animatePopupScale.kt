/*
 * Suspends while enterScale springs to 1. A damping ratio of 0.6 overshoots past 1 and then
 * settles, giving a bounce, at the same stiffness as alpha.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

suspend fun animatePopupScale(enterScale: Animatable<Float, AnimationVector1D>) {
    enterScale.animateTo(
        targetValue = 1f,
        animationSpec = spring(
            dampingRatio = 0.6f,
            stiffness = 1500f
        )
    )
}
