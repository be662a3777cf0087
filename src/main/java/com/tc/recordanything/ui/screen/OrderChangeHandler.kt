package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.StatisticsViewModel

/**
 * 创建排序变更回调函数
 * 
 * 生成一个用于处理排序变更的回调函数，当用户更改排序顺序时
 * 回调函数会将新的排序方向传递给ViewModel
 * 
 * @param viewModel 统计视图模型，用于处理数据操作
 * @return 返回一个接受布尔参数（排序方向）的回调函数
 */
fun StatisticsScreen.createOrderChangeHandler(viewModel: StatisticsViewModel): (Boolean) -> Unit {
    // Each call builds a new lambda, so callers that compare callbacks should create it once per
    // viewModel.
    return { ascending ->
        // 调用ViewModel的方法设置新的排序方向
        viewModel.setAscending(ascending)
    }
}
