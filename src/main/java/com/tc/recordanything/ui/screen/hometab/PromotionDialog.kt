package com.tc.recordanything.ui.screen.hometab

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.tc.recordanything.services.model.AppPromotion

/**
 * 首页活动弹窗：显示一个活动的标题与内容。
 * "知道了" counts as a click on the promotion, "不再显示" closes it for good, and a tap outside or
 * back only hides the popup.
 */
@Composable
internal fun PromotionDialog(
    promotion: AppPromotion,
    onAction: () -> Unit,
    onStopShowing: () -> Unit,
    onDismiss: () -> Unit
) {
    // A null title or content shows as an empty Text. Only the two buttons tell acting on the
    // promotion apart from stopping it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(promotion.title.orEmpty()) },
        text = { Text(promotion.content.orEmpty()) },
        confirmButton = { TextButton(onClick = onAction) { Text("知道了") } },
        dismissButton = { TextButton(onClick = onStopShowing) { Text("不再显示") } }
    )
}
