package com.tc.recordanything.migration.backup

import com.tc.recordanything.migration.model.BackupConfig
import com.tc.recordanything.migration.model.BackupFileInfo

/**
 * Runs backups and lists the backup files; the listener is optional.
 */
interface BackupRunner {
    suspend fun listBackups(): List<BackupFileInfo>

    suspend fun performBackup(config: BackupConfig, backupListener: BackupListener? = null): BackupResult2
}
