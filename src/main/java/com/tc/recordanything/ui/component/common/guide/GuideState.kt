/*
 * Keeps the runtime state of a step-by-step guide in Compose snapshot state, so UI that reads it
 * recomposes on change. start() loads a step list and shows the guide; next() first moves through
 * the current step's pages, then to the following step, and stops after the last one; stop() hides
 * the guide and clears the steps. Anchor rectangles live in a separate map keyed by id that is
 * filled independently of this flow. Callbacks run synchronously inside these calls.
 */
package com.tc.recordanything.ui.component.common.guide

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import com.tc.recordanything.util.log.LogUtil

class GuideState {
    val anchors = mutableStateMapOf<String, AnchorInfo>()
    private var pages by mutableStateOf<List<GuideStep>>(emptyList())
    /**
     * Only start() and next() change this, and both keep it within the bounds of steps.
     */
    var stepIndex by mutableStateOf(0)
        internal set
    var visible by mutableStateOf(false)
        private set

    // 单步内的页面索引（用于在单步内分页）
    var pageIndex by mutableStateOf(0)
        internal set

    // 当前页变化回调 (pageIndex, GuidePage?) -> Unit
    var onPageEnter: ((Int, GuidePage?) -> Unit)? = null

    var onStart: (() -> Unit)? = null
    var onStop: (() -> Unit)? = null
    var onStepEnter: ((Int, GuideStep) -> Unit)? = null

    // 访问器
    val steps: List<GuideStep> get() = pages
/**
 * Null whenever the guide is hidden, since stop() also empties the step list.
 */
val currentStep: GuideStep?
        get() = if (visible && steps.isNotEmpty()) steps[stepIndex] else null

    fun putAnchor(id: String, rect: Rect) {
        anchors[id] = AnchorInfo(id, rect)
    }

fun removeAnchor(id: String) {
        anchors.remove(id)
    }

fun start(steps: List<GuideStep>, startIndex: Int = 0) {
        if (steps.isNotEmpty()) {
            pages = steps
            // Out-of-range indexes are clamped: with 3 steps, startIndex 5 becomes 2 and -1
            // becomes 0. An empty list leaves the state untouched and fires no callbacks.
            stepIndex = startIndex.coerceIn(0, steps.lastIndex)
            pageIndex = 0 // 开始时重置页索引
            visible = true
            LogUtil.debug("Product","GuideState.start: Starting guide with ${steps.size} steps, startIndex=$startIndex")
            onStart?.invoke()
            onStepEnter?.invoke(stepIndex, steps[stepIndex])

            // 单步内首页进入回调
            val firstPage = steps[stepIndex].pages.getOrNull(0)
            // Steps without pages get onStepEnter but never onPageEnter.
            if (firstPage != null) {
                onPageEnter?.invoke(pageIndex, firstPage)
            }
        }
    }

    fun next() {
        if (!visible) {
            LogUtil.debug("Product","GuideState.next: Guide is not visible, returning")
            return
        }
        val s = steps.getOrNull(stepIndex)
        if (s == null) {
            LogUtil.warn("Product","GuideState.next: Step at index $stepIndex not found")
            return
        }

        // 优先在“单步多页”内推进
        val pagesOfStep = s.pages
        // Steps with zero or one page skip paging and move straight to the next step. With 3
        // pages, two calls move pageIndex 0→1→2 and the third advances the step.
        val hasPages = pagesOfStep.size > 1
        LogUtil.debug("Product","GuideState.next: Processing step $stepIndex, currentPageIndex=$pageIndex, isMultiPage=$hasPages, totalPages=${pagesOfStep.size}")
        if (hasPages && pageIndex < pagesOfStep.lastIndex) {
            pageIndex += 1
            LogUtil.debug("Product","GuideState.next: Moving to next page $pageIndex")
            onPageEnter?.invoke(pageIndex, pagesOfStep[pageIndex])
            return
        }

        // 否则进入下一步
        if (stepIndex < steps.lastIndex) {
            stepIndex += 1
            pageIndex = 0
            LogUtil.debug("Product","GuideState.next: Moving to next step $stepIndex")
            onStepEnter?.invoke(stepIndex, steps[stepIndex])

            // 进入新步后，触发其首页回调
            val firstPage = steps[stepIndex].pages.getOrNull(0)
            if (firstPage != null) {
                onPageEnter?.invoke(pageIndex, firstPage)
            }
        } else {
            LogUtil.debug("Product","GuideState.next: Reached last step, stopping guide")
            // Calling next() on the last page of the last step ends the guide through stop(),
            // which fires onStop.
            stop()
        }
    }

    /**
     * Does nothing when already hidden, so onStop fires once per shown guide. pageIndex is left as
     * is; start() resets it.
     */
    fun stop() {
        if (visible) {
            LogUtil.debug("Product","GuideState.stop: Stopping guide")
            visible = false
            pages = emptyList()
            stepIndex = 0
            onStop?.invoke()
        }
    }
}
