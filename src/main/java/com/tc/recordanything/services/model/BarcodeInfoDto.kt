/*
 * Serializable record of product data keyed by a barcode. Every field, including price, is a plain
 * string.
 */
package com.tc.recordanything.services.model

import kotlinx.serialization.Serializable

@Serializable
data class BarcodeInfoDto(
    val goodsName: String,
    val barcode: String,
    val price: String,
    val brand: String,
    val supplier: String,
    val standard: String
)
