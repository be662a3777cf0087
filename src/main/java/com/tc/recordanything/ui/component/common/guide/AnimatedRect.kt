package com.tc.recordanything.ui.component.common.guide

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.Animatable
import androidx.compose.ui.geometry.Rect

/**
 * 辅助类，用于通过 [Animatable] 处理 [Rect] 的动画过渡。
 * 这里拆分为四个独立的浮点数动画器来管理矩形的四条边。
 */
class AnimatedRect {
    /**
     * All four edges start at 0f, so before the first move toRect() gives an empty rectangle at
     * the origin.
     */
    val animatedTop = Animatable(0f) // 挖空矩形顶部 Y 坐标动画状态
    val animatedLeft = Animatable(0f) // 挖空矩形左侧 X 坐标动画状态
    val animatedBottom = Animatable(0f) // 挖空矩形底部 Y 坐标动画状态
    val animatedRight = Animatable(0f) // 挖空矩形右侧 X 坐标动画状态

    /**
     * 将挖空矩形依次动画过渡到指定的目标区域。
     * @param rect 目标矩形区域，即期望高亮显示的区域边界。
     * @param animationSpec 动画规格，定义从当前位置移动到目标位置所需的动画效果和时长。
     */
    suspend fun animateTo(rect: Rect, animationSpec: AnimationSpec<Float>) {
        // Each edge animation suspends until it finishes, so the hole moves one edge at a time:
        // left, then top, right and bottom, and the whole move takes four times the spec's
        // duration.
        animatedLeft.animateTo(rect.left, animationSpec) // 启动对 Left 属性的动画
        animatedTop.animateTo(rect.top, animationSpec) // 启动对 Top 属性的动画
        animatedRight.animateTo(rect.right, animationSpec) // 启动对 Right 属性的动画
        animatedBottom.animateTo(rect.bottom, animationSpec) // 启动对 Bottom 属性的动画
    }

    /**
     * 立即将挖空矩形的状态强制跳转到指定的目标区域（无动画）。
     * 适用于首次显示时使用。
     * @param rect 目标矩形区域，即期望高亮显示的区域边界。
     */
    suspend fun snapTo(rect: Rect) {
        // snapTo sets each edge at once, so no frame ever shows the hole halfway between its old
        // and new bounds.
        animatedLeft.snapTo(rect.left) // 立即设置 Left 属性值
        animatedTop.snapTo(rect.top) // 立即设置 Top 属性值
        animatedRight.snapTo(rect.right) // 立即设置 Right 属性值
        animatedBottom.snapTo(rect.bottom) // 立即设置 Bottom 属性值
    }

    /**
     * 将当前的动画状态合并为一个 [Rect] 对象。
     * @return 当前动画插值计算后的矩形对象。
     */
    fun toRect(): Rect = Rect(
        left = animatedLeft.value,     // 组合当前的左边距
        top = animatedTop.value,       // 组合当前的顶部位置
        right = animatedRight.value,   // 组合当前的右边距
        bottom = animatedBottom.value  // 组合当前的底部位置
    )
}
