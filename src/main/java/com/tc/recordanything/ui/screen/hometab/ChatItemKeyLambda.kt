/*
 * Adapts a per-message key function to an index-based lookup over the given message list.
 */
package com.tc.recordanything.ui.screen.hometab

import com.tc.recordanything.services.model.ChatUiMessage

/**
 * 列表 key 计算：按索引取出消息并交给 [key] 函数。
 */
class ChatItemKeyLambda(
    private val key: (ChatUiMessage) -> Any,
    private val items: List<ChatUiMessage>
) : (Int) -> Any? {
    /**
     * An out-of-range index makes the list lookup throw.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
