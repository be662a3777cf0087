package com.tc.recordanything.ui.component.listitem

import com.tc.recordanything.util.log.LogUtil

/**
 * 使用错误记录器
 */
val UsageErrorLogger = { errorMessage: String ->
    LogUtil.error("ExhibitionItemList", "使用失败: $errorMessage")
    Unit
}
