/*
 * Collects first-visible-item indices and, when one exceeds 2 while search is expanded, collapses
 * search and hides the keyboard if a controller exists.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.flow.FlowCollector

/**
 * 滚动索引收集器
 * 监听列表滚动状态，当滚动超过一定范围时收起搜索栏并隐藏键盘
 * 
 * @param keyboardController 键盘控制器，用于隐藏键盘
 * @param isSearchExpanded 搜索面板展开状态的状态持有者
 */
class ScrollIndexCollector(
    private val keyboardController: SoftwareKeyboardController?,
    private val isSearchExpanded: MutableState<Boolean>
) : FlowCollector<Int> {
    /**
     * 收集滚动索引的回调函数
     * 当滚动索引变化时被调用
     * 
     * @param value 当前第一个可见项的索引
     */
    override suspend fun emit(value: Int) {
        // 当滚动超过2个项目且搜索栏展开时，收起搜索栏
        if (value > 2 && isSearchExpanded.value) {
            // Clearing the flag makes later emits skip this branch until search is expanded again.
            isSearchExpanded.value = false
            keyboardController?.hide()
        }
    }
}
