package com.tc.recordanything.ui.screen.categorymanagement

// 页面模式
enum class ManagementPageMode {
    /**
     * Each mode changes how the management page behaves.
     */
    BROWSE,        // 浏览模式
    ORGANIZE,      // 整理模式
    BATCH_DELETE   // 批量删除模式
}
