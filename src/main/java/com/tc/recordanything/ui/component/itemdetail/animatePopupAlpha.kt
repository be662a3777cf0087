/*
 * Suspends while enterAlpha springs to 1. A damping ratio of 1 means no overshoot, so opacity
 * never rises above 1.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

suspend fun animatePopupAlpha(enterAlpha: Animatable<Float, AnimationVector1D>) {
    enterAlpha.animateTo(
        targetValue = 1f,
        animationSpec = spring(
            dampingRatio = 1f,
            stiffness = 1500f
        )
    )
}
