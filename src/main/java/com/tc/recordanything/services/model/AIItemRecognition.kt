/*
 * Holds the serializable result of AI item recognition: a list of recognized items plus the
 * optional raw response text. Both fields have defaults, so decoding input without either key
 * gives an empty list or null instead of failing.
 */
package com.tc.recordanything.services.model

import kotlinx.serialization.Serializable

/**
 * AI识别结果实体类
 */
@Serializable
data class AIItemRecognition(
    val items: List<RecognizedItem> = emptyList(),
    val rawResponse: String? = null
) {
    /**
     * Every field is nullable or defaulted, so a partially filled item still decodes. Only
     * expirationDate is var, so it can be reassigned after decoding.
     */
    @Serializable
    data class RecognizedItem(
        val itemName: String? = null,
        val quantity: Double? = null,
        val unit: String? = null,
        val price: Double? = null,
        val itemCategoryId: String? = null,
        val locationCategoryId: String? = null,
        val productionDate: String? = null,  // 出厂日期
        var expirationDate: String? = null,
        val timecount: Double? = null,
        val timeunit: String? = null,
        val description: String? = null,  // 描述/备注
        val itemType: Long? = null,       // 物品性质
        val purchaseDate: String? = null, // 采购日期
        val storageUnit: String? = null,    // 存放单位
        val storageQuantity: Double? = null, // 存放数量
        val unitPerStorage: Double? = null, // 每存放单位里有的基本单位数量
        val isAccumulate: Boolean = false   // 是否累积
    )
}
