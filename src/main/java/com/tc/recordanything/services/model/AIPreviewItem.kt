package com.tc.recordanything.services.model

import kotlinx.serialization.Serializable

/**
 * AI 助手结果里的物品预览（由 AIPreviewMapper 从 Item 生成，随 EnhancedAIResult 存入 JSON）
 */
@Serializable
data class AIPreviewItem(
    val itemId: String? = null,
    val name: String,
    val imageUrl: String? = null,
    val quantity: String,
    val price: String? = null,
    val expiryDate: String? = null,
    val status: Long? = null,
    val barcode: String? = null,
    val description: String? = null,
    val expirationTimestamp: Long? = null
)
