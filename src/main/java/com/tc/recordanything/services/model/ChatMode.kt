package com.tc.recordanything.services.model

/**
 * Selects how a chat turn is handled: query, entry, or usage record.
 */
enum class ChatMode {
    QUERY,   // 查询模式
    ENTRY,   // 录入模式
    USAGE    // 使用记录模式
}
