/*
 * Holds fixed composable lambdas for the data import tab: two button labels, the body of an
 * explanatory card, and a panel shown while files are copied. Each is a `val` on an `object`, so
 * each lambda is created once and the same function value is returned on every access. The two
 * label lambdas are `RowScope` extensions, so they can only be invoked from a Row-scoped slot such
 * as a button's content. The other two take no receiver and can be placed in any composable slot.
 * Every colour is taken from `AppColors` swatches rather than from the theme's colour scheme.
 */
package com.tc.recordanything.ui.component.dataimport

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tc.recordanything.ui.component.common.AppColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info

/**
 * As a Kotlin `object`, this is initialised once on first access, and its lambdas are shared by
 * every caller from then on.
 */
internal object ImportTabContentSingletons {
    // 导入旧数据按钮的文字
    val importOldDataLabelContent: @Composable RowScope.() -> Unit = {
        Text(text = "导入旧数据(含图片)")
    }

    // 清除按钮的文字
    val clearButtonLabelContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "清除",
            color = AppColors.swatch42,
            style = MaterialTheme.typography.labelSmall
        )
    }

    // 数据导入说明卡片的内容
    val dataImportDescriptionContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // 标题行
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The 20dp icon sits 8dp left of the title, and the row centres both vertically.
                Icon(
                    imageVector = Icons.Filled.Info,
                    contentDescription = null, // 装饰性图标
                    modifier = Modifier.size(20.dp),
                    tint = AppColors.swatch1
                )
                // The title keeps the `titleMedium` size but overrides its weight to SemiBold.
                Text(
                    text = "数据导入说明",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = AppColors.swatch32
                )
            }
            // There are five fixed strings, and each carries its own leading bullet character, so
            // the visible markers are part of the text. The last entry asks users to rename an
            // exported archive to a specific zip name.
            val messages = listOf("• 支持从旧版本(V1)数据文件导入", "• 支持从备份文件(V2)恢复数据", "• 导入操作会合并现有数据", "• 建议在导入前备份当前数据","• iOS分享导出到系统目录下后，请重命名为 V2_BACKUP_A_B.zip ")

            // 内容列表
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each message is a separate `Text` with 6dp between them; the fixed 16sp line
                // height applies to wrapped lines regardless of the `bodySmall` default.
                messages.forEach { message ->
                    Text(
                        text = message,
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.swatch34,
                        lineHeight = 16.sp
                    )
                }
            }
        }
    }

    // 文件拷贝中的进度提示
    val copyingProgressContent: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(200.dp)
                .background(
                    color = AppColors.swatch16,
                    shape = MaterialTheme.shapes.medium
                )
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            // The outer box is a fixed 200dp square with 24dp padding, which leaves 152dp for this
            // centred column of spinner and label.
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // No progress value is passed, so the indicator is indeterminate and just spins
                // until the caller removes this content.
                CircularProgressIndicator(
                    modifier = Modifier.size(36.dp),
                    color = AppColors.swatch1,
                    strokeWidth = 3.dp
                )
                // The label is static text and gives no count or percentage of copied files.
                Text(
                    text = "文件拷贝中...",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium,
                    color = AppColors.swatch32
                )
            }
        }
    }
}
