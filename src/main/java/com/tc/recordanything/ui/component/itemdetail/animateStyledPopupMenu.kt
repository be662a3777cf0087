/*
 * Starts the alpha and scale springs as two coroutines in the receiver scope, so they run
 * together. It returns without waiting for either one.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.animateStyledPopupMenu(
    enterAlpha: Animatable<Float, AnimationVector1D>,
    enterScale: Animatable<Float, AnimationVector1D>
) {
    launch { animatePopupAlpha(enterAlpha) }
    launch { animatePopupScale(enterScale) }
}
