/*
 * Builds a lambda that passes each search text change, unchanged, to the view model's
 * setSearchText; it keeps no state of its own.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.StatisticsViewModel

/**
 * 创建搜索文本变更回调函数
 * 
 * 生成一个用于处理搜索文本变更的回调函数，当用户在搜索框中输入内容时
 * 回调函数会将新的搜索文本传递给ViewModel进行处理
 * 
 * @param viewModel 统计视图模型，用于处理数据操作和状态管理
 * @return 返回一个接受字符串参数（搜索文本）的回调函数
 */
fun StatisticsScreen.createSearchTextHandler(viewModel: StatisticsViewModel): (String) -> Unit {
    return { newSearchText ->
        // 调用ViewModel的方法设置新的搜索文本
        viewModel.setSearchText(newSearchText)
    }
}
