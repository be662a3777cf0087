/*
 * Builds an images folder with attr, item and location subfolders under the given temporary
 * directory. It then fills only the item folder from the app's item image directory through
 * exportImageDirectory, so the attr and location folders stay empty. Returns the number of files
 * copied.
 */
package com.tc.recordanything.migration.backup

import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.log.LogUtil

import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.div

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CommonBackupManager.exportImageFiles(tempDir: PlatformFile, progressListener: BackupListener?): Int =
    withContext(Dispatchers.IO) {
        var copiedCount = 0

        try {
            LogUtil.debug("tag_backup", "开始导出图片文件")

            val imagesDir = tempDir / "images"
            AppFiles.ensureDirectory(imagesDir)

            // 创建图片子目录
            val attrImageDir = imagesDir / "attr"
            val itemImageDir = imagesDir / "item"
            val locationImageDir = imagesDir / "location"
            AppFiles.ensureDirectory(attrImageDir)
            AppFiles.ensureDirectory(itemImageDir)
            AppFiles.ensureDirectory(locationImageDir)

            // 物品图片
            val itemImageDirSource = AppFiles.getItemImageDir()
            // The listener gets progress labelled with this step name.
            copiedCount += exportImageDirectory(itemImageDirSource, itemImageDir, progressListener, "导出物品图片")

            LogUtil.info("tag_backup", "图片文件导出完成: $copiedCount 个文件")
            copiedCount

        } catch (e: Exception) {
            // exportImageDirectory handles its own errors, so only directory setup or source
            // lookup failures reach here, and the count returned is then 0.
            LogUtil.errorWithThrowable("tag_backup", "导出图片文件失败", e)
            copiedCount
        }
    }
