package com.tc.recordanything.ui.screen.hometab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * 物品记录Tab - 按钮Composable集合
 *
 * 提供按钮中的文本和组件内容
 */
internal object ItemTabComposables {

    /**
     * 按钮文本内容
     */
    val knowButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            "知道了",
            color = Color.White,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
