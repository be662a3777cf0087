package com.tc.recordanything.ui.screen.hometab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * 系统设置Tab - Compose组件函数集合
 *
 * 提供列表中的Spacer、按钮等Compose组件
 */
internal object SettingsTabComposables {

    /**
     * 列表项间的Spacer
     */
    val spacerItemLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(12.dp))
    }

    /**
     * 重置按钮文本
     */
    val resetButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            "确认重置",
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * 暂不需要按钮文本
     */
    val outlinedButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            "暂不需要",
            fontWeight = FontWeight.Medium
        )
    }
}
