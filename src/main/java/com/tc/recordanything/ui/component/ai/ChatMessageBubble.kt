/*
 * Draws one message as a single Text whose shape, background and text colour depend on isUser and
 * message.isError. The file-level opt-in covers the experimental combinedClickable.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package com.tc.recordanything.ui.component.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.tc.recordanything.services.model.ChatUiMessage
import com.tc.recordanything.ui.component.common.AppColors

/**
 * One chat bubble: user messages on the primary colour, assistant messages on white, failed
 * replies in the error colour. A long press calls [onLongClick] (the caller copies the text).
 */
@Composable
fun ChatMessageBubble(
    message: ChatUiMessage,
    isUser: Boolean,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The bottom corner on the sender's side is 4.dp, so a user bubble has a sharp bottom-right
    // corner and an assistant bubble a sharp bottom-left one.
    val shape = RoundedCornerShape(
        topStart = 16.dp,
        topEnd = 16.dp,
        bottomStart = if (isUser) 16.dp else 4.dp,
        bottomEnd = if (isUser) 4.dp else 16.dp
    )
    // Modifier order matters here. clip comes before background so the fill stays inside the
    // rounded shape, and padding comes last so it sits inside the coloured, clickable area.
    Text(
        text = message.content,
        modifier = modifier
            .widthIn(max = 280.dp)
            .clip(shape)
            .background(if (isUser) AppColors.primary else Color.White)
            .combinedClickable(onClick = {}, onLongClick = onLongClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        color = when {
            // isUser is checked first, so a user message stays white even when isError is set.
            isUser -> Color.White
            message.isError -> MaterialTheme.colorScheme.error
            else -> AppColors.textPrimary
        },
        style = MaterialTheme.typography.bodyMedium
    )
}
