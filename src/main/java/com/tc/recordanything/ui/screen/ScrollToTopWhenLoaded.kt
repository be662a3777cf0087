package com.tc.recordanything.ui.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.tc.recordanything.datamodel.usecase.StatisticsUiState
import com.tc.recordanything.util.log.LogUtil

/**
 * 当数据加载完成时滚动到列表顶部
 * 
 * 检查加载状态和滚动标志，在数据加载完成且需要滚动时
 * 执行滚动操作并重置标志
 * 
 * @param listState 列表的滚动状态
 * @param uiStateHolder UI状态的持有者
 * @param scrollStateHolder 滚动标志状态的持有者
 */
suspend fun StatisticsScreen.scrollToTopWhenLoaded(
    listState: LazyListState,
    uiStateHolder: State<StatisticsUiState>,
    scrollStateHolder: MutableState<Boolean>
) {
    // 当数据加载完成且需要滚动到顶部时
    if (!uiStateHolder.value.isLoading && scrollStateHolder.value) {
        // 记录滚动操作
        LogUtil.logger.info("StatisticsScreen", "数据加载完成，滚动到顶部")
        
        // 滚动到列表顶部
        listState.scrollToItem(0, 0)
        
        // 重置滚动标志
        scrollStateHolder.value = false
    }
}
