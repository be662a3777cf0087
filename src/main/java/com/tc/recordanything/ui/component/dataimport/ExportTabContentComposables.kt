/*
 * Supplies the export tab's content slots: a description block explaining backups and a close
 * icon. Each slot is a no-argument composable lambda stored once on the object and forwarding to a
 * private composable, so the same instance is reused across recompositions. The description lays
 * out a heading row with an info icon and a title, then a column of fixed bullet strings, all
 * coloured from AppColors swatches.
 */
package com.tc.recordanything.ui.component.dataimport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.resources.Drawables
import com.tc.recordanything.ui.component.common.AppColors
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.Icons
import org.jetbrains.compose.resources.painterResource

/**
 * 渲染 ExportTabContent 的各个 Lambda 组合项
 */
object ExportTabContentComposables {

    val exportDescriptionLambda: @Composable () -> Unit = {
        exportDescriptionContent()
    }

    @Composable
    private fun exportDescriptionContent() {
        // 说明信息
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Centring vertically keeps the 24 dp icon aligned with the titleLarge text, whose
            // line height differs from the icon's size.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = AppColors.swatch24
                )
                Text(
                    text = "数据备份说明",
                    style = MaterialTheme.typography.titleLarge,
                    color = AppColors.swatch40,
                    fontWeight = FontWeight.Bold
                )
            }

            // Bullets are plain strings with a leading • character rather than a list layout, so a
            // wrapped line starts under the dot, not under the text.
            val bulletPoints = listOf(
                "• 备份文件包含所有物品、分类、使用记录等数据",
                "• 建议定期备份重要数据",
                "• 备份文件保存在应用数据目录中",
                "• 可将备份文件导出到其他设备保存",
                "• 支持从备份文件恢复数据到当前设备"
            )

            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each string becomes its own Text, spaced 8 dp apart in this inner column, while
                // the outer column adds 16 dp between the heading row and the list.
                for (point in bulletPoints) {
                    Text(
                        text = point,
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppColors.swatch41
                    )
                }
            }
        }
    }

    val closeIconLambda: @Composable () -> Unit = {
        closeIcon()
    }

    @Composable
    private fun closeIcon() {
        // No size modifier is set here, so the icon uses Icon's default size rather than the 18 dp
        // or 24 dp used elsewhere.
        Icon(
            painter = painterResource(Drawables.closeButtonIcon.value),
            contentDescription = "关闭",
            tint = AppColors.swatch41
        )
    }
}
