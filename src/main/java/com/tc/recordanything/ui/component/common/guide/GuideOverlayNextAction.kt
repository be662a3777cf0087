package com.tc.recordanything.ui.component.common.guide

/**
 * 跳转到下一步。
 * @param state 当前的引导步骤状态。
 */
private suspend fun guideOverlayNextAction(state: GuideState) {
    // Suspends until GuideState.next() returns, so a caller stays blocked while the step changes.
    state.next()
}
