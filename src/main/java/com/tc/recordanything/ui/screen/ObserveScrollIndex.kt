package com.tc.recordanything.ui.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * 观察列表滚动位置变化
 * 
 * 监听列表的滚动索引，当滚动超过一定范围时收起搜索栏
 * 
 * 功能流程：
 * 1. 使用snapshotFlow监听列表滚动状态的变化
 * 2. 收集第一个可见项目的索引
 * 3. 当索引大于2时收起搜索栏并隐藏键盘
 * 
 * @param listState 列表的滚动状态
 * @param keyboardController 键盘控制器，用于隐藏键盘
 * @param isSearchExpanded 搜索面板展开状态的状态持有者
 */
suspend fun StatisticsScreen.observeScrollIndex(
    listState: LazyListState,
    keyboardController: SoftwareKeyboardController?,
    isSearchExpanded: MutableState<Boolean>
) {
    // This suspends for as long as the calling coroutine lives, because snapshotFlow never
    // completes, so launch it in its own effect.
    snapshotFlow { listState.firstVisibleItemIndex }.collect(ScrollIndexCollector(keyboardController, isSearchExpanded))
}
