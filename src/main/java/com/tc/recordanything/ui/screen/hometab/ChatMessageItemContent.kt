/*
 * Renders one chat message, chosen by index, as a vertical column. The bubble is aligned right for
 * user messages and left for all others. For non-user messages, a row of preview items follows
 * when any exist. Long-pressing the bubble copies the message text to the clipboard and shows a
 * short success toast.
 */
package com.tc.recordanything.ui.screen.hometab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.tc.recordanything.services.model.ChatUiMessage
import com.tc.recordanything.ui.component.ai.ChatMessageBubble
import com.tc.recordanything.ui.component.ai.PreviewItemRow
import com.tc.recordanything.ui.component.common.ToastState

/**
 * 聊天列表中单条消息的内容：消息气泡，以及助手消息附带的预览项行。
 */
@Composable
fun LazyItemScope.ChatMessageItemContent(
    items: List<ChatUiMessage>,
    index: Int,
    onItemClick: (PreviewItem) -> Unit,
    clipboardManager: ClipboardManager,
    toastState: ToastState,
) {
    // The message is looked up by index, so the index must be valid for items.
    val message = items[index]
    // Only the exact role string "user" counts as the user; any other role, including an unknown
    // one, is laid out as an assistant message.
    val isUser = message.role == "user"

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        // 消息气泡：用户消息靠右，其余靠左
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            ChatMessageBubble(
                message = message,
                isUser = isUser,
                onLongClick = {
                    clipboardManager.setText(AnnotatedString(message.content))
                    toastState.show("已复制", ToastState.ToastType.SUCCESS, duration = 2000)
                }
            )
        }

        // 非用户消息且有预览项时，显示预览项行
        if (!isUser && message.previewItems.isNotEmpty()) {
            // The 8 dp spacer separates the preview row from the bubble and is added only when the
            // row is shown.
            Spacer(Modifier.height(8.dp))
            PreviewItemRow(
                items = message.previewItems,
                onItemClick = onItemClick
            )
        }
    }
}
