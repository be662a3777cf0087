package com.tc.recordanything.ui.component.common.guide

/**
 * 退出引导流程。
 * @param state 当前的引导步骤状态。
 */
private suspend fun guideOverlaySkipAction(state: GuideState) {
    // Suspends until GuideState.stop() returns, which ends the whole guide rather than a single
    // step.
    state.stop()
}
