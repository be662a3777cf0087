/*
 * Holds ready-made composable lambdas for the icons and Chinese text labels a usage-calendar
 * screen passes into Material 3 slots. Each value is built once as an object property, so callers
 * share the same lambda instead of writing their own.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.resources.Drawables
import app.resources.refreshBtnIcon
import com.tc.recordanything.ui.component.common.AppColors
import org.jetbrains.compose.resources.painterResource

object UsageCalendarComposables {
    /**
     * Loads the refresh drawable through Compose Multiplatform resources, fixes it at 24dp and
     * tints it with the first color of the gradientC list.
     */
    val refreshIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Drawables.refreshBtnIcon.value),
            contentDescription = "刷新",
            modifier = Modifier.size(24.dp),
            tint = AppColors.gradientC.first()
        )
    }

    /**
     * The RowScope receiver matches the content parameter of Material 3 buttons, so these labels
     * can be passed directly as button bodies.
     */
    val revokeButton: @Composable RowScope.() -> Unit = { Text("撤回") }
    val cancelButton: @Composable RowScope.() -> Unit = { Text("取消") }
    /**
     * Uses the theme's error color to mark the undo as a destructive action.
     */
    val undoRecordText: @Composable () -> Unit = { Text("撤回使用记录", color = MaterialTheme.colorScheme.error) }
    val confirmButton: @Composable RowScope.() -> Unit = { Text("确定") }
    val errorText: @Composable () -> Unit = { Text("错误") }
    val searchPlaceholder: @Composable () -> Unit = { Text("搜索物品名称...") }
    val searchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, contentDescription = "搜索") }
    val saveButton: @Composable RowScope.() -> Unit = { Text("保存") }
    /**
     * Also uses the error color, setting deletion apart from the neutral labels.
     */
    val deleteRecordButton: @Composable RowScope.() -> Unit = { Text("删除记录", color = MaterialTheme.colorScheme.error) }
    val dismissButton: @Composable RowScope.() -> Unit = { Text("取消") }
    val editUsageTimeText: @Composable () -> Unit = { Text("修改使用时间") }
}
