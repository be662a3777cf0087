/*
 * Holds how a backup ended: either success with the file details, or failure with a reason.
 */
package com.tc.recordanything.migration.backup

/**
 * 备份结果密封类
 */
sealed class BackupOutcome {
    data class Success(
        val filePath: String,
        val fileSize: String,
        val timestamp: Long
    ) : BackupOutcome()

    data class Failed(val reason: String) : BackupOutcome()
}
