/*
 * Holds one used-product record as a mutable, serializable data class that nests an optional
 * V1Product.
 */
package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization lets any of them be missing from decoded
 * input.
 */
@Serializable
data class V1ProductUsedRecord(
    var id: Int = 0,
    var product: V1Product? = null,
    var barCode: String? = null,
    var quantityUnit: String? = null,
    var usedQuantity: Int = 0,
    var createTime: String? = null
)
