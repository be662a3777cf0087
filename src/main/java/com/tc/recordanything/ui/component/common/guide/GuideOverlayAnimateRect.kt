package com.tc.recordanything.ui.component.common.guide

import androidx.compose.ui.geometry.Rect

/**
 * 触发挖空矩形的动画过渡，平滑移动高亮区域。
 * @param animatedRect 动画矩形对象。
 * @param targetRect 目标矩形区域。
 * @param config 引导配置，用于获取动画规格。
 */
private suspend fun guideOverlayAnimateRect(
    animatedRect: AnimatedRect,
    targetRect: Rect,
    config: GuideConfig
) {
    // 执行平滑移动动画
    animatedRect.animateTo(targetRect, config.holeMove)
}
