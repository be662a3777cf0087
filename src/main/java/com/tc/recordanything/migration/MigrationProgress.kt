package com.tc.recordanything.migration

/**
 * Migration progress tracking data class.
 */
data class MigrationProgress(
    val currentStep: String,
    val progress: Float,
    val currentItem: Int = 0,
    val totalItems: Int = 0
)
