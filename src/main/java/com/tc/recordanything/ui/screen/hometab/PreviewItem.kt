/*
 * Immutable item preview record; quantity is required text, while image URL, price, expiry and
 * description may be null.
 */
package com.tc.recordanything.ui.screen.hometab

data class PreviewItem(
    val id: String,
    val name: String,
    val imageUrl: String?,
    val quantity: String,
    val price: String?,
    val expiryDate: String?,
    val description: String?
)
