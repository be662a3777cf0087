package com.tc.recordanything.services.model

import kotlinx.serialization.Serializable

/**
 * OpenAI 兼容的 chat completions 响应（只取用到的字段，其余由 ignoreUnknownKeys 忽略）
 */
@Serializable
data class ChatCompletionResponse(
    val choices: List<Choice> = emptyList()
) {
    /**
     * Each choice's message is decoded with the request's Message type.
     */
    @Serializable
    data class Choice(val message: ChatCompletionRequest.Message)
}
