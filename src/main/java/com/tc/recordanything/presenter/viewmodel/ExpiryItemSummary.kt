/*
 * Holds an item's id, name and number of days until it expires.
 */
package com.tc.recordanything.presenter.viewmodel

data class ExpiryItemSummary(
    val itemId: String,
    val itemName: String,
    val daysToExpire: Int
)
