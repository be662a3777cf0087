/*
 * Copies image files from one directory into another on the IO dispatcher and reports progress to
 * an optional listener. Only regular files that ImageFileUtils accepts by name are copied, and
 * subdirectories are not entered. Files whose name already exists in the target are skipped. The
 * result counts files actually copied, not files seen, so skipped and failed files lower it.
 */
package com.tc.recordanything.migration.backup

import com.tc.recordanything.migration.ImageFileUtils
import com.tc.recordanything.util.log.LogUtil

import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.absolutePath
import io.github.vinceglb.filekit.copyTo
import io.github.vinceglb.filekit.div
import io.github.vinceglb.filekit.exists
import io.github.vinceglb.filekit.isRegularFile
import io.github.vinceglb.filekit.list
import io.github.vinceglb.filekit.name

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CommonBackupManager.exportImageDirectory(
    sourceDir: PlatformFile,
    targetDir: PlatformFile,
    progressListener: BackupListener?,
    stepName: String
): Int = withContext(Dispatchers.IO) {
    var copiedCount = 0

    try {
        if (!sourceDir.exists()) {
            LogUtil.debug("tag_backup", "源图片目录不存在: ${sourceDir.absolutePath()}")
            return@withContext 0
        }

        // A null listing is treated as empty, so it ends with 0, the same as a missing directory.
        val files = sourceDir.list()?.filter {
            // 过滤掉目录，只保留图片文件
            it.isRegularFile() && ImageFileUtils.isImageFileName(it.name)
        } ?: emptyList()

        if (files.isEmpty()) {
            LogUtil.debug("tag_backup", "目录中没有图片文件: ${sourceDir.absolutePath()}")
            return@withContext 0
        }

        LogUtil.debug("tag_backup", "开始$stepName: ${files.size}个文件")

        files.forEachIndexed { index, file ->
            try {
                val target = targetDir / file.name
                // An existing target is left as it is and not counted, so a repeated run into the
                // same target only adds new files.
                if (!target.exists()) {
                    file.copyTo(target)
                    copiedCount++
                }

                // 每 10 个文件及最后一个文件时上报进度
                if ((index + 1) % 10 == 0 || (index + 1) == files.size) {
                    // For 25 files the listener gets 10/25 (0.4), 20/25 (0.8) and 25/25 (1.0).
                    // Skipped files still move the progress forward.
                    progressListener?.onResult(BackupProgress(
                        "$stepName (${index + 1}/${files.size})",
                        (index + 1).toFloat() / files.size,
                        index + 1,
                        files.size
                    ))
                }
            } catch (e: Exception) {
                // A failed copy is logged and the loop goes on. That file is not counted, and its
                // progress report is skipped if one was due at that index.
                LogUtil.errorWithThrowable("tag_backup", "复制图片文件失败: ${file.name}", e)
            }
        }

        LogUtil.debug("tag_backup", "$stepName 完成: ${copiedCount}/${files.size} 个文件")
        copiedCount

    } catch (e: Exception) {
        LogUtil.errorWithThrowable("tag_backup", "$stepName 失败", e)
        // On an outer failure, the number of files copied so far is still returned.
        copiedCount
    }
}
