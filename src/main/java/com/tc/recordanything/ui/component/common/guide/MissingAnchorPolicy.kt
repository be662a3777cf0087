package com.tc.recordanything.ui.component.common.guide

/**
 * 当进入某一步时锚点不可用，[GuideState] 采取的处理方式。
 */
enum class MissingAnchorPolicy {
    /**
     * 保持在当前步骤，等待锚点出现。
     */
    Wait,

    /**
     * 跳过该步骤。
     */
    Skip,

    /**
     * 在锚点缺失时停止引导。
     */
    Stop
}
