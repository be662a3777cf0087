/*
 * Holds one immutable snapshot of backup screen state: backup history and its loading flag, a
 * running backup with its progress, errors and automatic-backup settings.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.migration.backup.BackupProgress

data class BackupState(
    val backupFiles: List<Any> = emptyList(),
    val isLoadingBackupHistory: Boolean = false,
    val isBackingUp: Boolean = false,
    val backupProgress: BackupProgress? = null,
    val errorMessage: String? = null,
    val autoBackupEnabled: Boolean = true,
    val lastAutoBackupTime: Long = 0,
    val autoBackupMessage: UiState? = null
)
