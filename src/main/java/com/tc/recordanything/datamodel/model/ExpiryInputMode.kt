package com.tc.recordanything.datamodel.model

/**
 * ExpiryInputMode：到期日輸入模式
 */
enum class ExpiryInputMode {
    Direct,    // 直接輸入到期日
    Calculate  // 計算到期日
}
