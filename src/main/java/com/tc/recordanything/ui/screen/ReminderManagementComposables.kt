/*
 * Holds ready-made composable lambdas that fill the slots of a reminder-management screen: a
 * clickable-looking entry card, two padded icons, a missing-expiry warning row, and the labels for
 * delete, cancel, settings and calendar-permission buttons. Each lambda is stored once as a val on
 * the object and renders only when a caller invokes it inside its own layout. The receiver type of
 * each lambda decides where it can be used: ColumnScope for the card, RowScope for the button
 * labels, and none for the icons and the warning row.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.resources.Res
import app.resources.notifyAddButtonIcon
import app.resources.infoTipIcon
import app.resources.notifyButtonIcon
import app.resources.permissionTipIcon
import org.jetbrains.compose.resources.painterResource
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.ComponentSizes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight

object ReminderManagementComposables {
    /**
     * Private and used only by reminderCardContent, where it fills the 36.dp rounded Surface and
     * centres an 18.dp icon in it.
     */
    private val surfaceContent = @Composable {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(Res.drawable.notifyButtonIcon),
                contentDescription = "管理所有提醒",
                modifier = Modifier.size(18.dp),
                tint = AppColors.swatch1
            )
        }
    }

    /**
     * The ColumnScope receiver means this can only be invoked where a ColumnScope is in scope,
     * such as a Card's content slot. It draws a single Row with a fixed icon tile, the text column
     * and a trailing arrow.
     */
    val reminderCardContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(ComponentSizes.padding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // 左侧图标
            Surface(
                modifier = Modifier.size(36.dp),
                shape = RoundedCornerShape(12.dp),
                color = AppColors.swatch1.copy(alpha = 0.1f)
            ) {
                // The Surface is tinted with swatch1 at 10% alpha, and the icon inside uses full
                // swatch1, so both come from one colour.
                surfaceContent()
            }

            Spacer(modifier = Modifier.width(ComponentSizes.margin))

            // 中间文本内容
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The enclosing Column uses weight(1f), so it takes whatever width remains after
                // the 36.dp tile, the margin spacer, the 8.dp spacer and the 16.dp arrow. Long
                // text therefore wraps instead of pushing the arrow off the row.
                Text(
                    text = "管理所有物品提醒",
                    style = MaterialTheme.typography.titleMedium,
                    color = AppColors.swatch32,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(bottom = 2.dp)
                )
                // The line height is 1.1 times the theme's bodySmall line height, so a 16.sp line
                // height becomes 17.6.sp.
                Text(
                    text = "批量生成或清除所有物品的日历提醒",
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.swatch34,
                    lineHeight = MaterialTheme.typography.bodySmall.lineHeight * 1.1
                )
            }

            Spacer(modifier = Modifier.width(8.dp))

            // 右侧箭头图标
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = "前往",
                modifier = Modifier.size(16.dp),
                tint = AppColors.swatch34
            )
        }
    }

    val instructionIconContent = @Composable {
        // No size modifier is set, so the drawn size is the drawable's own size plus 8.dp of
        // padding on each side. The next icon is sized the same way.
        Icon(
            painter = painterResource(Res.drawable.notifyAddButtonIcon),
            contentDescription = "操作说明",
            tint = AppColors.swatch26,
            modifier = Modifier.padding(8.dp)
        )
    }

    val itemInfoIconContent = @Composable {
        Icon(
            painter = painterResource(Res.drawable.infoTipIcon),
            contentDescription = "物品信息",
            tint = AppColors.swatch1,
            modifier = Modifier.padding(8.dp)
        )
    }

    /**
     * The message is fixed, and nothing here checks the item, so the caller decides when this row
     * appears.
     */
    val warningRowContent = @Composable {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(ComponentSizes.margin),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                imageVector = Icons.Filled.Warning,
                contentDescription = "警告",
                modifier = Modifier.size(16.dp),
                tint = AppColors.swatch41
            )
            Spacer(modifier = Modifier.width(ComponentSizes.gap))
            Text(
                text = "此物品没有设置到期日期，无法创建到期提醒",
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.swatch41,
                fontWeight = FontWeight.Medium
            )
        }
    }

    /**
     * This and the following labels take a RowScope receiver, which fits slots such as a Material
     * 3 Button's content.
     */
    val confirmDeleteTextContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "确认删除",
            fontWeight = FontWeight.Medium
        )
    }

    val cancelTextContent: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    val openSettingsButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "前往系统设置授权",
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * The icon has no tint, so it takes LocalContentColor. Inside a button, that is the button's
     * content colour, which keeps it matched to the text.
     */
    val requestPermissionButtonContent: @Composable RowScope.() -> Unit = {
        // 权限图标
        Icon(
            painter = painterResource(Res.drawable.permissionTipIcon),
            contentDescription = "请求权限",
            modifier = Modifier.size(18.dp)
        )

        Spacer(modifier = Modifier.width(ComponentSizes.gap))

        Text(
            text = "请求日历权限",
            fontWeight = FontWeight.Medium
        )
    }
}
