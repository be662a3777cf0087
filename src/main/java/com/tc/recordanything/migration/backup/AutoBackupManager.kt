/*
 * Runs automatic backups when something outside calls triggerAutoBackup. A trigger is dropped if
 * it falls inside the cooldown since lastBackupTime or if a run is active. Otherwise any pending
 * job is cancelled and a new IO coroutine starts, waiting one minute before it runs.
 * performAutoBackup calls BackupRunner.performBackup with a fixed config and prunes older auto
 * backup files on success. Its finally block clears the running flag, records the time and
 * notifies the listener. The volatile running flag and lastBackupTime are shared by callers and
 * the coroutine, and syncLastBackupTime lets a caller set the cooldown baseline.
 */
package com.tc.recordanything.migration.backup

import com.tc.recordanything.migration.model.BackupConfig
import com.tc.recordanything.migration.model.BackupFileInfo
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Comparator
import kotlin.collections.sortedWith

class AutoBackupManager(

    private val backupManager: BackupRunner,
    private val coroutineScope: CoroutineScope
) {
    /**
     * Holds the most recently launched delayed backup; a new trigger cancels it, so repeated
     * triggers during the one-minute wait collapse into a single run.
     */
    private var job: Job? = null
    @Volatile
    private var running = false
    /**
     * Fixed settings passed to every automatic backup; the prefix is the same text the pruning
     * filter looks for, and the limit keeps three auto files.
     */
    private val config: BackupConfig = BackupConfig(
        includeImages = true,
        includeUsageRecords = true,
        enableCompression = true,
        maxAutoBackupFiles = 3,
        backupFilePrefix = "V2_AUTO"
    )
    @Volatile
    private var listener: AutoBackupListener? = null

    interface AutoBackupListener {
        fun onBackupFinished(result: BackupResult2)
    }


    companion object

    /**
     * Compared with DateTimeUtils.currentEpochSeconds() in the cooldown check; it starts at 0, so
     * the first trigger passes unless syncLastBackupTime sets it earlier.
     */
    private var lastBackupTime: Long = 0

    /**
     * 触发自动备份
     */
    fun triggerAutoBackup() {
        // 检查是否需要备份
        val currentTime = DateTimeUtils.currentEpochSeconds()
        // 距上次备份不足十分钟则跳过
        if (currentTime - lastBackupTime < 10 * 60000) {
            LogUtil.d("tag_backup", "自动备份间隔太短，跳过此次触发")
            return
        }
        // 如果已经有自动备份任务在运行，跳过本次触发
        if (running) {
            LogUtil.d("tag_backup", "自动备份正在进行中，跳过此次触发")
            return
        }
        // 取消之前等待中的任务
        job?.cancel()
        job = coroutineScope.launch(Dispatchers.IO) {
            try {
                // 延迟一分钟再执行
                kotlinx.coroutines.delay(1 * 60000)
                // Checked again after the wait, since the flag may have been set while this
                // coroutine was suspended.
                if (running) {
                    return@launch
                }
                running = true
                performAutoBackup()
                lastBackupTime = DateTimeUtils.currentEpochSeconds()

            } catch (e: Exception) {
                LogUtil.e("tag_backup", "自动备份任务异常", e)
                running = false
            }
        }
    }

    /**
     * 执行自动备份
     */
    private suspend fun performAutoBackup() {
        var result2: BackupResult2? = null
        try {
            LogUtil.i("tag_backup", "开始执行自动备份")

            result2 = backupManager.performBackup(config)

            if (result2.isSuccess) {
                LogUtil.i("tag_backup", "自动备份成功: ${result2.filePath}")
                cleanupOldAutoBackups()
            } else {
                LogUtil.w("tag_backup", "自动备份失败: ${result2.errorMessage}")
            }

        } catch (e: Exception) {
            LogUtil.e("tag_backup", "自动备份执行异常", e)
            // Builds a failed result so the listener is still told about errors that were thrown
            // rather than returned.
            result2 = BackupResult2(
                isSuccess = false,
                errorMessage = e.message ?: "自动备份异常"
            )
        } finally {
            // 确保在所有情况下都重置运行状态
            running = false
            lastBackupTime = DateTimeUtils.currentEpochSeconds()
            // 通知监听器备份完成
            result2?.let { result ->
                listener?.onBackupFinished(result)
            }
        }
    }

    /**
     * 清理旧的自动备份文件
     */
    private suspend fun cleanupOldAutoBackups() {
        try {
            val backups = backupManager.listBackups()
                .filter { it.fileName.contains("V2_AUTO") } // 只处理自动备份文件

            // Example: with five auto backups and a limit of three, the list is sorted by
            // backupTime ascending and the two oldest are deleted.
            if (backups.size > config.maxAutoBackupFiles) {
                // 按备份时间升序排序（最老的在前面）
                val oldBackups = backups
                    .sortedWith(BackupTimeComparator())
                    .take(backups.size - config.maxAutoBackupFiles)

                oldBackups.forEach { backup ->
                    deleteBackupFile(backup.filePath)
                    LogUtil.i("tag_backup", "删除旧备份文件: ${backup.fileName}")
                }
            }
        } catch (e: Exception) {
            LogUtil.e("tag_backup", "清理旧备份文件失败", e)
        }
    }

    /**
     * 备份时间比较器
     */
    private class BackupTimeComparator : Comparator<BackupFileInfo> {
        override fun compare(o1: BackupFileInfo, o2: BackupFileInfo): Int {
            return o1.backupTime.compareTo(o2.backupTime)
        }
    }

    /**
     * 设置备份完成监听器
     */
    fun setListener(listener: AutoBackupListener?) {
        this.listener = listener
        LogUtil.d("tag_backup", "自动备份监听器已更新: ${listener != null}")
    }

    /**
     * 同步最近一次自动备份时间
     */
    fun syncLastBackupTime(time: Long) {
        lastBackupTime = time
        LogUtil.d("tag_backup", "同步最近自动备份时间: $time")
    }
}
