package com.tc.recordanything.ui.component.common.guide

/**
 * 气泡放置策略，决定说明气泡相对于挖空矩形的位置。
 */
enum class TooltipPlacement {
    /** 气泡显示在挖空区域的上方 */
    Top,

    /** 气泡显示在挖空区域的下方 */
    Bottom,

    /** 气泡显示在挖空区域的左侧 */
    Start,

    /** 气泡显示在挖空区域的右侧 */
    End,

    /**
     * 自动选择位置。
     */
    Auto
}
