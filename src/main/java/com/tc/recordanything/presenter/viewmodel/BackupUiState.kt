/*
 * Holds the export options, all enabled by default, plus the export's running flag, step text,
 * migration progress and a result event.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.migration.MigrationProgress

data class BackupUiState(
    val includeImages: Boolean = true,
    val includeUsageRecords: Boolean = true,
    val enableCompression: Boolean = true,
    val isExporting: Boolean = false,
    val currentStep: String = "",
    val currentProgress: MigrationProgress? = null,
    val exportResult: UiEvent? = null
)
