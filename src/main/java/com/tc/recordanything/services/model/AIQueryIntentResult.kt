/*
 * Serializable container for recognized query intents, which defaults to no queries and no raw
 * response.
 */
package com.tc.recordanything.services.model

import kotlinx.serialization.Serializable

/**
 * AI 语义查询意图识别结果
 */
@Serializable
data class AIQueryIntentResult(
    val queries: List<RecognizedQuery> = emptyList(),
    val rawResponse: String? = null
) {
    /**
     * Only queryType is required; the other filters default to null, except limit, which defaults
     * to 50.
     */
    @Serializable
    data class RecognizedQuery(
        val queryType: QueryType,
        val itemName: String? = null,
        val itemCategoryId: String? = null,
        val locationCategoryId: String? = null,
        val itemTypeId: Long? = null,
        val daysRange: Int? = null,
        val limit: Int? = 50
    )
}
