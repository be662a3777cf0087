/*
 * Checks a finished backup zip against the V2 data format through the migrator, and treats any
 * exception as an invalid file.
 */
package com.tc.recordanything.migration.backup

import com.tc.recordanything.migration.DataMigrationContract.DataVersion
import com.tc.recordanything.util.log.LogUtil

/**
 * 验证备份文件
 */
internal suspend fun CommonBackupManager.validateBackupFile(filePath: String): Boolean = try {
    LogUtil.d("tag_backup", "验证备份文件: $filePath")
    dataMigrator.validateZipFile(filePath, DataVersion.V2)
} catch (e: Exception) {
    LogUtil.e("tag_backup", "备份文件验证异常", e)
    false
}
