/*
 * Moves the highlight hole to a target rect, snapping the first time and animating with
 * config.holeMove after that.
 */
package com.tc.recordanything.ui.component.common.guide

import androidx.compose.ui.geometry.Rect

private suspend fun guideOverlayRectAction(
    animatedRect: AnimatedRect,
    targetRect: Rect,
    config: GuideConfig
) {
    // All four edges at zero counts as never positioned, since each Animatable starts at 0f.
    val isInitial = animatedRect.animatedLeft.value == 0f && animatedRect.animatedRight.value == 0f &&
            animatedRect.animatedTop.value == 0f && animatedRect.animatedBottom.value == 0f

    if (isInitial) {
        // 第一次显示时直接跳变，避免从左上角 (0,0) 滑过来
        animatedRect.snapTo(targetRect)
    } else {
        animatedRect.animateTo(targetRect, config.holeMove)
    }
}
