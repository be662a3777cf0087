package com.tc.recordanything.migration.backup

/**
 * 备份进度信息
 */
data class BackupProgress(
    val currentStep: String,
    val progress: Float, // 0.0 - 1.0
    val currentItem: Int = 0,
    val totalItems: Int = 0
)
