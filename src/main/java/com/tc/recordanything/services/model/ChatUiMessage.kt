package com.tc.recordanything.services.model

import com.tc.recordanything.ui.screen.hometab.PreviewItem
import com.tc.recordanything.util.DateTimeUtils

// 聊天消息数据模型
data class ChatUiMessage(
    val id: String,
    val role: String,      // 消息角色
    val content: String,   // 显示的文字
    val jsonPayload: String? = null, // AI 的 JSON 数据
    val previewItems: List<PreviewItem> = emptyList(), // 复用 PreviewItem
    val isError: Boolean = false, // 是否解析错误
    val createdAt: Long = DateTimeUtils.currentTimeSeconds()
)
