/*
 * Keeps the dialog's confirm-button label and title as composable lambdas held by one singleton
 * object, so every use gets the same lambda instance across recompositions.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * ValidationErrorsDialog 的静态 Lambda 单例
 * 
 * 预先创建所有会在 Dialog 中使用的 lambda
 */
internal object ValidationErrorsDialogSingletons {
    // ========== Composable Lambda 单例 ==========
    
    /** 确认按钮文本的静态 Composable */
    val confirmButtonLambda: @Composable RowScope.() -> Unit = {
        ConfirmButtonContent()
    }
    
    /** 错误标题文本的静态 Composable */
    val validationErrorTextLambda: @Composable () -> Unit = {
        ValidationErrorTitle()
    }
    
    // ========== 私有 Composable 函数 ==========
    
    @Composable
    private fun RowScope.ConfirmButtonContent() {
        Text("知道了")
    }
    
    @Composable
    private fun ValidationErrorTitle() {
        // The primary color is read from MaterialTheme at composition, so the title follows the
        // theme currently in effect.
        Text(
            "验证失败",
            color = MaterialTheme.colorScheme.primary
        )
    }
}
