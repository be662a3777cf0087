/*
 * Copies temporary migration images into the item image directory and returns a map from each key
 * to the relative path saved in the database. Every version uses the key itself as the target
 * name, which must pass the containment check. Failed keys are logged, counted and left out of the
 * result.
 */
package com.tc.recordanything.migration

import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.log.LogUtil
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.copyTo
import io.github.vinceglb.filekit.exists

internal suspend fun CommonDataMigrationManager.processMigrationImages(
    dataVersion: DataMigrationContract.DataVersion,
    tempImagePaths: Map<String, String>,
    onProgress: (Int, Int) -> Unit
): Map<String, String> {
    LogUtil.logger.debug("DataMigration", "开始处理迁移图片，版本: $dataVersion, 数量: ${tempImagePaths.size}")
    
    // 创建新的路径映射（key: 原始key, value: 转化后用于保存到数据库的相对路径）
    val newPathMapping = mutableMapOf<String, String>()
    var successCount = 0
    var errorCount = 0
    
    tempImagePaths.forEach { (key, tempImagePath) ->
        try {
            LogUtil.logger.debug("DataMigration", "处理图片: $key -> $tempImagePath")
            // 根据数据版本确定目标目录和文件名
            val (targetDir, targetName) = when (dataVersion) {
                DataMigrationContract.DataVersion.V1 -> AppFiles.getItemImageDir() to key
                DataMigrationContract.DataVersion.V2 -> AppFiles.getItemImageDir() to key
                else -> AppFiles.getItemImageDir() to key
            }
            // Rejecting keys that are rooted, contain a colon or have a ".." segment keeps every
            // copy inside targetDir.
            if (!isContainedRelativeName(targetName)) {
                LogUtil.logger.warn("DataMigration", "图片路径无效: $key")
                errorCount++
                return@forEach
            }
            AppFiles.ensureDirectory(targetDir)

            val sourceFile = PlatformFile(tempImagePath)
            if (!sourceFile.exists()) {
                LogUtil.logger.warn("DataMigration", "源图片文件不存在: $tempImagePath")
                errorCount++
                return@forEach
            }

            // A key like "a/b/c.jpg" becomes subdirectory "a/b" under targetDir and file "c.jpg".
            val targetFile = if (!targetName.contains('/')) PlatformFile(targetDir, targetName) else {
                // 最后一段作为文件名，其余部分作为子目录
                val parts = targetName.split('/')
                val targetSubDir = PlatformFile(targetDir, parts.dropLast(1).joinToString("/"))
                AppFiles.ensureDirectory(targetSubDir)
                PlatformFile(targetSubDir, parts.last())
            }

            // An existing target is kept as is, but its path is still mapped and counted as a
            // success.
            if (!targetFile.exists()) {
                sourceFile.copyTo(targetFile)
            }
            val targetPath = AppFiles.toRelativePath(targetFile)
            
            newPathMapping[key] = targetPath
            successCount++
            onProgress(successCount, tempImagePaths.size)
            
            LogUtil.logger.debug("DataMigration", "图片处理成功，转化为数据库存储的路径: $key -> $targetPath")
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "图片处理失败: $key, 路径: $tempImagePath", e)
            errorCount++
        }
    }

    LogUtil.logger.info("DataMigration", "图片处理完成: 成功 $successCount, 失败 $errorCount")
    return newPathMapping
}

private fun isContainedRelativeName(name: String): Boolean {
    // Both separators are tested because a key may use either.
    if (name.isBlank() || name.startsWith('/') || name.startsWith('\\') || name.contains(':')) return false
    // Splitting on both separators also catches "a\..\b".
    return name.split('/', '\\').none { it == ".." }
}
