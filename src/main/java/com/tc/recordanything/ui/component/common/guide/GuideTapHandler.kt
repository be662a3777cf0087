/*
 * Routes each tap on the guide overlay by where it lands: inside the anchor it applies the step's
 * AnchorTapBehavior, and outside it applies OutsideTapBehavior. The class is itself a suspend
 * function of PointerInputScope, so it can be given wherever such a gesture block is taken.
 * detectTapGestures keeps listening until that scope is cancelled.
 */
package com.tc.recordanything.ui.component.common.guide

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 引导层的手势处理器。
 * 用于拦截触摸事件，区分用户点在“锚点内”（被挖空区域）还是“锚点外”（背景遮罩区域），
 * 并根据当前步骤的配置（[AnchorTapBehavior] 和 [OutsideTapBehavior]）执行相应操作。
 * @param isOnAnchor 判定点击点是否在锚点区域内的回调函数。
 * @param step 当前的引导步骤配置。
 * @param state 引导状态容器。
 */
private class GuideTapHandler(
    private val isOnAnchor: (Offset) -> Boolean,
    private val step: GuideStep,
    private val state: GuideState
) : suspend (PointerInputScope) -> Unit {
    /**
     * step and state are fixed at construction, so a handler built for one step keeps applying
     * that step's behaviors.
     */
    override suspend fun invoke(scope: PointerInputScope) = scope.run {
        // 监听点击事件。
        detectTapGestures { offset ->
            if (isOnAnchor(offset)) {
                // 逻辑 1：点击在高亮的被挖空区域内，消耗事件不向底层传递
                when (step.anchorTapBehavior) {
                    AnchorTapBehavior.None -> {
                        // 不执行任何操作
                    }
                    // A null onAnchorClick makes this branch do nothing.
                    AnchorTapBehavior.CallbackOnly -> {
                        // 仅触发业务回调
                        step.onAnchorClick?.invoke()
                    }
                    AnchorTapBehavior.NextStep -> {
                        // 直接进入下一步
                        state.next()
                    }
                    AnchorTapBehavior.CallbackThenNext -> {
                        // 先触发业务回调，再进入下一步
                        step.onAnchorClick?.invoke()
                        // next() runs only after the callback returns, and a null onAnchorClick
                        // still advances.
                        state.next()
                    }
                }
            } else {
                // 逻辑 2：点击在非锚点区域（背景遮罩区），消耗事件防止穿透底层按钮
                when (step.outsideTapBehavior) {
                    OutsideTapBehavior.NextStep -> state.next() // 点击背景进入下一步
                    OutsideTapBehavior.SkipGuide -> state.stop()  // 点击背景退出引导
                    OutsideTapBehavior.Ignore -> { /* 忽略背景点击，不做任何响应 */ }
                }
            }
        }
    }
}
