/*
 * Deletes the file at the given path on the IO dispatcher and returns true only when the file
 * existed and the delete call finished without throwing.
 */
package com.tc.recordanything.migration.backup

import com.tc.recordanything.util.log.LogUtil

import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.delete
import io.github.vinceglb.filekit.exists

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteBackupFile(filePath: String): Boolean = withContext(Dispatchers.IO) {
    try {
        LogUtil.debug("tag_backup", "删除备份文件: $filePath")

        val file = PlatformFile(filePath)
        // A missing file returns false without trying to delete it, so callers can tell it apart
        // from a failed delete only through the log.
        if (!file.exists()) {
            LogUtil.warn("tag_backup", "备份文件不存在: $filePath")
            return@withContext false
        }

        file.delete()
        LogUtil.info("tag_backup", "备份文件删除成功: $filePath")
        true
    } catch (e: Exception) {
        // Any exception from the lookup or the delete is logged and turned into false instead of
        // being rethrown.
        LogUtil.errorWithThrowable("tag_backup", "删除备份文件失败: $filePath", e)
        false
    }
}
