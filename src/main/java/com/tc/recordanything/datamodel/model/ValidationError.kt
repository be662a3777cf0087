package com.tc.recordanything.datamodel.model

/**
 * ValidationError：驗證錯誤
 */
data class ValidationError(
    val cardName: String,           // 卡片名稱
    val fieldName: String? = null,  // 欄位名稱
    val message: String             // 錯誤訊息
)
