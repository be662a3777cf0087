package com.tc.recordanything.ui.screen.hometab

/**
 * 自动打开动作的类型定义，用于区分「无动作」「打开扫描页」和「打开 AI 页」。
 */
enum class AutoOpenAction {
    /** 无需自动打开 */
    NONE,

    /** 需要自动打开扫描页 */
    SCAN,

    /** 需要自动打开 AI 对话页 */
    AI
}
