/*
 * Runs automatic backups on a background scope. Callers request a check with a reason, and the
 * check reads the enabled flag and the last backup time from AppPreferences before asking a lazily
 * created manager to run the backup. The manager's listener records the finish time on success and
 * publishes either a success or a failure outcome on eventFlow.
 */
package com.tc.recordanything.migration.backup

import com.tc.recordanything.presenter.viewmodel.AppPreferences
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object AutoBackupScheduler {
    /**
     * SupervisorJob keeps one failed launch from cancelling later checks or listener callbacks on
     * the same scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val mutex = Mutex()
    /**
     * There is no replay, so an outcome emitted while nobody collects is dropped. The one extra
     * slot lets emit return without waiting for a slow collector.
     */
    private val events = MutableSharedFlow<BackupOutcome>(extraBufferCapacity = 1)
    val eventFlow: SharedFlow<BackupOutcome> = events.asSharedFlow()

    @Volatile
    private var manager: AutoBackupManager? = null

    fun createAutoBackupManager(): AutoBackupManager {
        return BackupManagerFactory.createAutoBackupManager(scope).apply {
            setListener(object : AutoBackupManager.AutoBackupListener {
                // The callback is not a suspend function, so it launches on the scope to call the
                // suspending emit.
                override fun onBackupFinished(result: BackupResult2) {
                    scope.launch {
                        if (!result.isSuccess) {
                            events.emit(BackupOutcome.Failed(result.errorMessage ?: "自动备份失败"))
                            return@launch
                        }
                        val now = DateTimeUtils.currentEpochSeconds()
                        AppPreferences.setLastAutoBackupTime(now)
                        events.emit(BackupOutcome.Success(result.filePath.orEmpty(), result.fileSize.orEmpty(), now))
                    }
                }
            })
        }
    }

    private suspend fun obtainAutoBackupManager(): AutoBackupManager {
        // The fast path reads the volatile field without locking. The mutex then checks again, so
        // concurrent first calls build only one manager.
        manager?.let { return it }
        return mutex.withLock {
            manager ?: createAutoBackupManager().also { manager = it }
        }
    }

    private suspend fun performAutoBackupCheck(reason: AutoBackupReason) {
        if (!AppPreferences.isAutoBackupEnabled()) {
            LogUtil.d("tag_backup", "自动备份已关闭，跳过($reason)")
            return
        }

        val manager = obtainAutoBackupManager()
        val lastTime = AppPreferences.getLastAutoBackupTime()
        // Pushes the stored time into the manager before the elapsed-time decision is made.
        manager.syncLastBackupTime(lastTime)
        val nowTime = DateTimeUtils.currentEpochSeconds()
        
        // FORCE bypasses the gate. Any other reason needs nowTime minus lastTime to reach the
        // constant.
        if (reason != AutoBackupReason.FORCE && (nowTime - lastTime < 4 * 60 * 60 * 1000L)) {
            LogUtil.d("tag_backup", "距离上次自动备份不足4小时，跳过($reason)")
            return
        }

        LogUtil.i("tag_backup", "满足条件，触发自动备份($reason)")
        manager.triggerAutoBackup()
    }

    fun triggerAppStartCheck() {
        triggerAutoBackupCheck(AutoBackupReason.APP_START)
    }

    fun triggerAutoBackupCheck(reason: AutoBackupReason) {
        scope.launch {
            // Failures are only logged, never rethrown, so the caller of triggerAutoBackupCheck
            // sees no error.
            runCatching {
                performAutoBackupCheck(reason)
            }.onFailure {
                LogUtil.e("tag_backup", "自动备份检查异常($reason)", it)
            }
        }
    }
}
