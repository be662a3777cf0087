/*
 * Supplies ready-made Compose content slots for an AI chat tab: two white-tinted action icons
 * (clear history and help), the title and message of a clear-history confirmation, two mode
 * labels, and button labels. Each entry is a stored lambda, not a function, so callers pass it
 * directly as a slot argument.
 */
package com.tc.recordanything.ui.screen.hometab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.painterResource
import app.resources.Res
import app.resources.deleteCommandIcon
import app.resources.tipHelpIcon

internal object AiTabContentComposables {
    /**
     * The tint is fixed to white, so the icon's own drawable colours are not shown.
     */
    val clearHistoryIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.deleteCommandIcon),
            contentDescription = "清空聊天记录",
            tint = Color.White
        )
    }

    val helpIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.tipHelpIcon),
            contentDescription = "帮助",
            tint = Color.White
        )
    }

    /**
     * Button slots take a RowScope parameter only to match the button content type; it is unused.
     * The confirm label uses the theme's error colour.
     */
    val confirmButton: @Composable (RowScope) -> Unit = { Text("确定", color = MaterialTheme.colorScheme.error) }

    val cancelButton: @Composable (RowScope) -> Unit = { Text("取消") }

    val confirmClearTitle: @Composable () -> Unit = { Text("确认清空") }

    /**
     * Warns that clearing all chat history cannot be undone.
     */
    val confirmClearMessage: @Composable () -> Unit = { Text("确定要清空所有聊天记录吗？此操作不可撤销。") }

    val queryInfoText: @Composable () -> Unit = { Text("查询信息") }

    val recordUsageText: @Composable () -> Unit = { Text("录入使用记录") }

    val acknowledgeButton: @Composable (RowScope) -> Unit = { Text("我知道了") }
}
