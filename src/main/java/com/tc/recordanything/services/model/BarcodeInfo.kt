/*
 * Plain holder of six non-null String fields, barcode among them; not marked @Serializable.
 */
package com.tc.recordanything.services.model

data class BarcodeInfo(val goodsName: String, val barcode: String, val price: String, val brand: String, val supplier: String, val standard: String)
