/*
 * Holds a pass/fail flag with error messages grouped by card key.
 */
package com.tc.recordanything.datamodel.model

/**
 * ValidationResult：驗證結果
 */
data class ValidationResult(
    val isValid: Boolean,
    val errors: Map<String, List<String>> = emptyMap() // cardKey -> errors
) {
    companion object {
        /**
         * Shared passing result.
         */
        val Valid = ValidationResult(isValid = true)
    }
}
