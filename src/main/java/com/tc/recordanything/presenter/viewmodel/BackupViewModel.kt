/*
 * Connects a Compose screen to the backup runner. Each public method launches a coroutine in
 * viewModelScope and replaces the shared BackupState with an edited copy. A manual backup builds a
 * config and sends the runner's listener callbacks into the progress field. It then hands the
 * result to a callback and, on success, reloads the history list. The auto-backup switch is read
 * from preferences when the model is created and written back when it is toggled.
 */
package com.tc.recordanything.presenter.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tc.recordanything.migration.backup.AutoBackupReason
import com.tc.recordanything.migration.backup.AutoBackupScheduler
import com.tc.recordanything.migration.backup.BackupListener
import com.tc.recordanything.migration.backup.BackupProgress
import com.tc.recordanything.migration.backup.BackupResult2
import com.tc.recordanything.migration.backup.BackupRunner
import com.tc.recordanything.migration.model.BackupConfig
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BackupViewModel(
    val backupManager: BackupRunner
) : ViewModel() {

    // UI状态

    private val mutableUiStateFlow = MutableStateFlow(BackupUiState())
    val uiStateFlow = mutableUiStateFlow.asStateFlow()

    /**
     * Every update replaces the whole value with a copy of the latest one, so each field write
     * keeps the other fields unchanged.
     */
    private val mutableUiState = mutableStateOf(BackupState())
    val uiState: State<BackupState> = mutableUiState

    init {
        // 读取已保存的自动备份开关
        viewModelScope.launch {
            // This runs asynchronously, so the screen shows BackupState's initial switch value
            // until this copy lands.
            mutableUiState.value = mutableUiState.value.copy(autoBackupEnabled = AppPreferences.isAutoBackupEnabled())
        }
    }

    /**
     * 加载备份历史
     */
    fun loadBackupHistory() {
        viewModelScope.launch {
            // Both branches below clear this flag. On failure the previous backupFiles are kept
            // and only errorMessage is added.
            mutableUiState.value = mutableUiState.value.copy(
                isLoadingBackupHistory = true
            )
            try {
                val files = backupManager.listBackups()
                mutableUiState.value = mutableUiState.value.copy(
                    isLoadingBackupHistory = false,
                    backupFiles = files
                )
            } catch (e: Exception) {
                mutableUiState.value = mutableUiState.value.copy(
                    isLoadingBackupHistory = false,
                    errorMessage = "加载备份历史失败: ${e.message}"
                )
                LogUtil.e(tag = "tag_backup", msg = "加载备份历史失败", throwable = e)
            }
        }
    }

    /**
     * 执行数据备份
     */
    fun performBackup(
        includeImages: Boolean,
        includeUsageRecords: Boolean,
        enableCompression: Boolean,
        onResult: (com.tc.recordanything.migration.backup.BackupResult2) -> Unit
    ) {
        viewModelScope.launch {
            // Clearing backupProgress drops any progress left over from an earlier run.
            mutableUiState.value = mutableUiState.value.copy(isBackingUp = true, backupProgress = null)
            try {
                val config = BackupConfig(
                    includeImages = includeImages,
                    includeUsageRecords = includeUsageRecords,
                    enableCompression = enableCompression,
                    backupFilePrefix = "V2_BACKUP"
                )

                val listener = object : BackupListener {
                    override fun onStatus(step: String) {
                        // A status step carries no fraction, so progress shows 0f until the runner
                        // reports a full BackupProgress.
                        mutableUiState.value = mutableUiState.value.copy(
                            backupProgress = BackupProgress(currentStep = step, progress = 0f)
                        )
                    }

                    override fun onResult(progress: BackupProgress) {
                        mutableUiState.value = mutableUiState.value.copy(
                            backupProgress = progress
                        )
                    }
                }

                val result = backupManager.performBackup(config, listener)

                // The caller gets the result before history is refreshed, and a failed result is
                // passed through unchanged.
                onResult(result)
                if (result.isSuccess) {
                    LogUtil.i(tag = "tag_backup", msg = "数据备份成功: ${result.filePath}")
                    // loadBackupHistory starts its own coroutine, so the finally block can clear
                    // isBackingUp before the list refreshes.
                    loadBackupHistory() // 刷新备份历史
                } else {
                    LogUtil.w(tag = "tag_backup", msg = "数据备份失败: ${result.errorMessage}")
                }
            } catch (e: Exception) {
                // Exceptions thrown by the runner become a failed result, so onResult is still
                // called exactly once.
                onResult(com.tc.recordanything.migration.backup.BackupResult2(
                    isSuccess = false,
                    errorMessage = "备份异常: ${e.message}"
                ))
                LogUtil.e(tag = "tag_backup", msg = "数据备份异常", throwable = e)
            } finally {
                // This runs after success, failure, exception or cancellation, so the busy flag
                // never stays set once the coroutine ends.
                mutableUiState.value = mutableUiState.value.copy(isBackingUp = false, backupProgress = null)
            }
        }
    }

    /**
     * 切换自动备份
     */
    fun toggleAutoBackup(enabled: Boolean) {
        viewModelScope.launch {
            // The preference is stored before the state is updated. Only enabling triggers a
            // backup check; disabling just stores the flag.
            AppPreferences.setAutoBackupEnabled(enabled)
            mutableUiState.value = mutableUiState.value.copy(autoBackupEnabled = enabled)

            if (enabled) {
                AutoBackupScheduler.triggerAutoBackupCheck(AutoBackupReason.USER_ENABLE)
            }
        }
    }
}
