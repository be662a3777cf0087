/*
 * Waits 300 ms, then focuses the search input, but only if the search flag was true on entry; the
 * flag is not checked again after the delay. If the first attempt throws IllegalStateException, it
 * waits 100 ms and tries once more, logging each failure.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.delay

/**
 * 请求搜索框焦点
 * 
 * 当搜索面板展开时，请求焦点到输入框
 * 第一次请求失败时会重试一次
 * 
 * 功能流程：
 * 1. 检查搜索面板是否已展开
 * 2. 等待300毫秒
 * 3. 尝试将焦点设置到指定的FocusRequester
 * 4. 如果第一次尝试失败，等待100毫秒后再次尝试
 * 5. 记录操作结果到日志
 * 
 * @param focusRequester 用于搜索输入框的FocusRequester
 * @param isSearchExpanded 搜索面板展开状态的状态持有者
 */
suspend fun StatisticsScreen.requestSearchFocus(
    focusRequester: FocusRequester,
    isSearchExpanded: MutableState<Boolean>
) {
    // 只有当搜索面板展开时才请求焦点
    if (isSearchExpanded.value) {
        // 延迟后再请求焦点
        delay(300)

        // Only IllegalStateException triggers the retry; any other exception from the first
        // attempt reaches the caller.
        try {
            // 首次尝试请求焦点
            focusRequester.requestFocus()
            LogUtil.logger.info("StatisticsScreen", "成功请求搜索栏焦点")
        } catch (e: IllegalStateException) {
            // 如果首次尝试失败，记录错误并稍后重试
            LogUtil.logger.error("StatisticsScreen", "请求焦点失败: ${e.message}")

            // 等待一段时间后再次尝试
            delay(100)
            try {
                focusRequester.requestFocus()
            } catch (e: Exception) {
                LogUtil.logger.error("StatisticsScreen", "第二次请求焦点失败: ${e.message}")
            }
        }
    }
}
