/*
 * Models the JSON body of a chat completion request for kotlinx.serialization, with nested
 * Message, ResponseFormat and Tool types encoded inside it. Underscored property names become the
 * JSON keys exactly as written. Whether defaulted fields are sent depends on the Json instance's
 * encodeDefaults setting.
 */
package com.tc.recordanything.services.model

import kotlinx.serialization.Serializable

@Serializable
data class ChatCompletionRequest(
    val model: String,
    val messages: List<Message>,
    val stream: Boolean = false,
    val max_tokens: Int = 4096,
    val stop: List<String>? = null,
    val temperature: Double = 0.7,
    val enable_thinking: Boolean = false,
    val top_p: Double = 0.7,
    val top_k: Int = 50,
    val frequency_penalty: Double = 0.5,
    val n: Int = 1,
    val response_format: ResponseFormat? = null,
    val tools: List<Tool>? = null
) {
    /**
     * One conversation turn; role and content are free strings, unchecked here.
     */
    @Serializable
    data class Message(
        val role: String,
        val content: String
    )

    @Serializable
    data class ResponseFormat(
        val type: String
    )

    /**
     * Each tool wraps one FunctionCall; a null description may be omitted.
     */
    @Serializable
    data class Tool(
        val type: String,
        val function: FunctionCall
    ) {
        @Serializable
        data class FunctionCall(
            val name: String,
            val description: String? = null
        )
    }
}
