/*
 * Holds the outcome of a price check, valid with no error message by default.
 */
package com.tc.recordanything.ui.component.itemdetail

data class PriceValidationResult(
    val isValid: Boolean = true,
    val errorMessage: String? = null
)
