package com.tc.recordanything.ui.screen

import com.tc.recordanything.services.UsageStatsManager

/**
 * 记录统计数据页面浏览事件
 * 
 * 调用 UsageStatsManager 记录用户访问统计数据页面的行为
 * 事件类型为 "stats_view"
 */
fun StatisticsScreen.recordStatsView() {
    // 调用 UsageStatsManager 记录浏览事件
    UsageStatsManager.record("stats_view")
}
