/*
 * Runs one backup from start to finish. Data is staged in a timestamped temporary folder under the
 * import directory, and a manifest is written for it. The folder is then zipped to the path from
 * createZipFile, and the zip is checked with validateBackupFile. Status text and zip progress go
 * to the optional listener, and any exception becomes a failed BackupResult2.
 */
package com.tc.recordanything.migration.backup

import com.tc.recordanything.migration.model.BackupConfig
import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.FileUtils
import com.tc.recordanything.util.log.LogUtil
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.path
import io.github.vinceglb.filekit.size

/**
 * 执行备份流程
 */
internal suspend fun CommonBackupManager.performBackup(
    config: BackupConfig,
    progressListener: BackupListener?,
): BackupResult2 = try {
    // Every failure below, including those from the helper steps, is turned into a failed
    // BackupResult2 rather than thrown to the caller.
    LogUtil.i("tag_backup", "开始数据备份，配置: $config")
    // The epoch-seconds suffix gives runs a second or more apart different folders, but two runs
    // in the same second share one folder.
    val tempRoot = PlatformFile(AppFiles.getDataImportDir(), "backup_temp_${DateTimeUtils.currentEpochSeconds()}")
    try {
        AppFiles.ensureDirectory(tempRoot)
        progressListener?.onStatus("准备备份数据")
        val tempRootPath = tempRoot.path
        val backupData = buildBackupData(tempRootPath, config, progressListener)
        progressListener?.onStatus("创建备份清单")
        writeBackupManifest(backupData, tempRootPath, config)
        progressListener?.onStatus("打包备份文件")
        val zipPath = createZipFile(config, backupData)
        if (!fileOperations.pack(tempRootPath, zipPath) {
                // Progress is current divided by total as floats; for example, 3 of 12 entries
                // reports 0.25.
                current, total -> progressListener?.onResult(BackupProgress("压缩文件", current.toFloat() / total, current, total))
            }
        ) {
            throw Exception("ZIP打包失败")
        }
        progressListener?.onStatus("验证备份文件")
        // Validation runs only after packing succeeds, so a zip that cannot be read back is
        // reported as a failure, not a success.
        if (!validateBackupFile(zipPath)) {
            throw Exception("备份文件验证失败")
        }
        val fileSize = FileUtils.formatFileSize(PlatformFile(zipPath).size())
        LogUtil.i("tag_backup",
            "备份完成: $zipPath, 大小: $fileSize, 数据: ${backupData.itemCount}物品, ${backupData.categoryCount}分类, ${backupData.recordCount}记录, ${backupData.attributeCount}属性, ${backupData.imageCount}图片"
        )
        BackupResult2(
            isSuccess = true,
            filePath = zipPath,
            fileSize = fileSize,
            itemCount = backupData.itemCount,
            categoryCount = backupData.categoryCount,
            usageRecordCount = backupData.recordCount,
            imageCount = backupData.imageCount,
        )
    } finally {
        // 强制清理临时目录；内部已捕获异常，不影响主流程返回
        try {
            tempRoot.let { AppFiles.clearDirectory(it) }
        } catch (e: Exception) {
            LogUtil.w("tag_backup", "清理临时目录失败", e)
        }
    }
} catch (e: Exception) {
    LogUtil.e("tag_backup", "备份失败", e)
    // Only the exception message reaches the caller; the path and counts stay unset in the failed
    // result.
    BackupResult2(isSuccess = false, errorMessage = "备份失败: ${e.message}")
}
