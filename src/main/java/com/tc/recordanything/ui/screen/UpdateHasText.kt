package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState

/**
 * 更新是否有文本的状态
 * 
 * 根据搜索文本是否为空白来更新hasText状态
 * 
 * @param searchText 当前的搜索文本
 * @param hasTextHolder 是否有文本状态的持有者
 */
fun StatisticsScreen.updateHasText(searchText: String, hasTextHolder: MutableState<Boolean>) {
    // Blank input such as spaces counts as no text, so "  " sets the holder to false.
    hasTextHolder.value = searchText.isNotBlank()
}
