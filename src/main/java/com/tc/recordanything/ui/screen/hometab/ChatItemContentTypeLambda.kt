/*
 * Adapts a per-message contentType function to an index-based lookup over the message list given
 * at construction.
 */
package com.tc.recordanything.ui.screen.hometab

import com.tc.recordanything.services.model.ChatUiMessage

/**
 * 列表 contentType 计算：按索引取出消息并交给 [contentType] 函数。
 */
class ChatItemContentTypeLambda(
    private val contentType: (ChatUiMessage) -> Any?,
    private val items: List<ChatUiMessage>
) : (Int) -> Any? {
    /**
     * An index outside items makes the list lookup throw.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
