package com.tc.recordanything.ui.component.common.guide

/**
 * 定义用户点击锚点区域（挖空区域）时的行为。
 */
enum class AnchorTapBehavior {
    /**
     * 无操作。锚点内的点击不会传递到底层视图，直接被引导层拦截消耗。
     */
    None,

    /**
     * 仅触发 [GuideStep.onAnchorClick] 回调，不自动跳转到下一步。
     */
    CallbackOnly,

    /**
     * 自动跳转到下一步引导。
     */
    NextStep,

    /**
     * 先触发 [GuideStep.onAnchorClick] 回调，**随后**自动跳转到下一步。
     */
    CallbackThenNext
}
