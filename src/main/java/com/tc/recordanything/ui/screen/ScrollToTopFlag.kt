package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState

/**
 * 设置滚动到顶部标志
 * 
 * 将可变状态设置为true，表示需要滚动到页面顶部
 * 
 * @param stateHolder 滚动标志状态的持有者
 */
fun StatisticsScreen.setScrollToTopFlag(stateHolder: MutableState<Boolean>) {
    // Only raises the flag; scrollToTopWhenLoaded performs the scroll and clears it once loading
    // ends.
    stateHolder.value = true // 设置滚动标志为true
}
