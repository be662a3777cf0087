/*
 * Plain holder pairing barcode content and Int type with URL and Base64 strings.
 */
package com.tc.recordanything.services.model

data class BarcodeImgInfo(val barCodeUrl: String, val content: String, val type: Int, val barCodeBase64: String)
