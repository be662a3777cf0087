package com.tc.recordanything.migration.backup

/**
 * Result of one backup run, shared by the backup manager, the auto backup and the export screen.
 * On failure only isSuccess = false and errorMessage are set.
 */
data class BackupResult2(
    val isSuccess: Boolean,
    val filePath: String? = null,
    val fileSize: String? = null,
    val itemCount: Int = 0,
    val categoryCount: Int = 0,
    val usageRecordCount: Int = 0,
    val imageCount: Int = 0,
    val errorMessage: String? = null,
    val warnings: List<String> = emptyList()
)
