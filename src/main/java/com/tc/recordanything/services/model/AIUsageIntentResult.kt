/*
 * Holds the decoded usage-intent JSON. Every field has a default, so a reply that omits keys still
 * decodes.
 */
package com.tc.recordanything.services.model

import kotlinx.serialization.Serializable

/**
 * AI 使用记录意图识别结果，字段与 buildUsagePrompt 要求的 JSON 一致
 */
@Serializable
data class AIUsageIntentResult(
    val items: List<RecognizedUsage> = emptyList(),
    val usageDetails: String? = null, // 原始描述
    val rawResponse: String? = null
) {
    /**
     * One recognized usage. Its time is kept both as the original text and as a delta plus unit,
     * and every field is nullable.
     */
    @Serializable
    data class RecognizedUsage(
        val itemName: String? = null,
        val quantity: Double? = null,
        val unit: String? = null,
        val usedTimeString: String? = null, // 原时间文本
        val usedTimeDelta: Int? = null,     // 与当前时间的差值
        val usedTimeUnit: String? = null    // 差值单位
    )
}
