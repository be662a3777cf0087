package com.tc.recordanything.ui.component.common.guide

/**
 * 定义用户点击非锚点区域（半透明遮罩区域）时的行为。
 */
enum class OutsideTapBehavior {
    /**
     * 点击遮罩区域进入下一步。
     */
    NextStep,

    /**
     * 点击遮罩区域跳过（停止）整个引导流程。
     */
    SkipGuide,

    /**
     * 忽略点击事件。用户点击遮罩层时不执行任何操作。
     */
    Ignore
}
