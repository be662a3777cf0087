package com.tc.recordanything.util

/**
 * 使用校验结果
 *
 * 用于UI层展示错误信息
 *
 * @property isValid 是否有效
 * @property errorMessage 错误信息（如果无效）
 */
data class UsageValidationResult(
    val isValid: Boolean,
    val errorMessage: String?
)
