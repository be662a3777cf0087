package com.tc.recordanything.migration

/**
 * Summary details for the legacy database migration.
 */
data class LegacyMigrationSummary(
    val supported: Boolean = true,
    val hasOldDatabase: Boolean = false,
    val oldDatabasePath: String? = null,
    val oldDatabaseSizeBytes: Long = 0,
    val oldDatabaseLastModified: Long = 0,
    val categoryCount: Int = 0,
    val productCount: Int = 0,
    val dishCount: Int = 0,
    val usageRecordCount: Int = 0,
    val referencedImageCount: Int = 0,
    val availableImageCount: Int = 0,
    val availableImageSizeBytes: Long = 0,
    val migrationCompleted: Boolean = false,
    val sampleWarnings: List<String> = emptyList(),
    val errorMessage: String? = null
)
