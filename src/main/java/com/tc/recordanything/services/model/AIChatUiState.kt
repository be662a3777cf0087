package com.tc.recordanything.services.model

/**
 * AI 聊天页的界面状态（AIChatViewModel 持有，AITabContent 读取）
 */
data class AIChatUiState(
    val sessionId: String = "",
    val mode: ChatMode = ChatMode.QUERY,
    val messages: List<ChatUiMessage> = emptyList(),
    val inputText: String = "",
    val isLoading: Boolean = false, // 阻止再次发送
    val isSending: Boolean = false, // 请求进行中
    val showHelp: Boolean = false
)
