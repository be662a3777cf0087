package com.tc.recordanything.services.model

// AI 解析结果
data class ChatResult(
    val replyText: String,   // 用于UI显示在卡片里的文本
    val jsonPayload: String? = null // 传递给Dialog的标准JSON
)
