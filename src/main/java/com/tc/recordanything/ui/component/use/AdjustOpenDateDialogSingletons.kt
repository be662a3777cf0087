/*
 * Holds fixed composable lambdas for a dialog that adjusts or cancels an item's open date. Because
 * they are vals in an object, each lambda is created once, and the same instance is handed to its
 * slot on every recomposition. The close icon and the info card draw icons and a status row. The
 * remaining lambdas only render fixed labels and texts. The RowScope receivers match button
 * content slots, and the ColumnScope receiver matches a column-scoped content slot.
 */
package com.tc.recordanything.ui.component.use

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.resources.Drawables
import androidx.compose.material.icons.filled.Info
import com.tc.recordanything.ui.component.common.AppColors
import org.jetbrains.compose.resources.painterResource
import androidx.compose.material.icons.Icons

internal object AdjustOpenDateDialogSingletons {
    val CloseIconLambda: @Composable () -> Unit = @Composable {
        val painter = painterResource(Drawables.closeButtonIcon.value)
        // The white tint replaces the drawable's own colours, and the size is fixed at 40dp
        // whatever the slot offers.
        Icon(painter = painter, contentDescription = "关闭", modifier = Modifier.size(40.dp), tint = Color.White)
    }
    val InfoCardLambda: @Composable ColumnScope.() -> Unit = @Composable {
        // The 12dp padding sits inside whatever column invokes this lambda, and the icon and text
        // are centred vertically against each other.
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            val vector = Icons.Default.Info
            Icon(
                imageVector = vector,
                contentDescription = "信息",
                modifier = Modifier.size(20.dp),
                tint = AppColors.swatch43
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The status text is constant, so this card reads as opened no matter which item the
            // dialog shows.
            Text("当前物品状态：已开封", color = AppColors.swatch43, style = MaterialTheme.typography.bodyMedium)
        }
    }
    val CancelOpenButtonLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("取消开封")
    }
    val ConfirmAdjustButtonLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("确认调整")
    }
    /**
     * This label and the think-again label below form the two choices of the second, confirming
     * step of the cancellation.
     */
    val ConfirmCancelButtonLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("确认取消")
    }
    val ThinkAgainButtonLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("再想想")
    }
    val ConfirmCancelTextLambda: @Composable () -> Unit = @Composable {
        Text("确认取消开封", color = AppColors.swatch42)
    }
    /**
     * The escaped quotes keep the inner status word quoted inside the Kotlin string literal.
     */
    val ConfirmBodyTextLambda: @Composable () -> Unit = @Composable {
        Text("取消开封后，物品状态将恢复为\"待使用\"，开封日期将被清空。是否继续？")
    }
}
