package com.tc.recordanything.migration

/**
 * Migration result data class.
 */
data class MigrationResult(
    val success: Boolean,
    val migratedCategories: Int = 0,
    val migratedItems: Int = 0,
    val migratedDishes: Int = 0,
    val migratedUsageRecords: Int = 0,
    val migratedAttributes: Int = 0,
    val errorMessage: String? = null,
    val warnings: List<String> = emptyList()
)
