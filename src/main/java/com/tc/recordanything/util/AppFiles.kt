/*
 * Resolves the app's storage locations (an item-image directory and a backup directory under
 * FileKit's files directory, plus an import directory under its cache directory), copies picked
 * files into one of them, and empties directories. copyToSandboxReturnRelativePath delegates to
 * copyToSandboxReturnWholePath, which creates the target directory, picks a name, copies and
 * returns the full path, and then strips the root prefix. Paths stripped this way can be turned
 * back into files with resolveRelative. clearCacheImportDataDir empties the import directory
 * through the recursive clearDirectory and then recreates it.
 */
package com.tc.recordanything.util

import com.tc.recordanything.util.log.LogUtil
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.cacheDir
import io.github.vinceglb.filekit.copyTo
import io.github.vinceglb.filekit.createDirectories
import io.github.vinceglb.filekit.delete
import io.github.vinceglb.filekit.exists
import io.github.vinceglb.filekit.extension
import io.github.vinceglb.filekit.filesDir
import io.github.vinceglb.filekit.isDirectory
import io.github.vinceglb.filekit.list
import io.github.vinceglb.filekit.path
import io.github.vinceglb.filekit.resolve

object AppFiles {

    fun getRootDir(): PlatformFile = FileKit.filesDir

    fun getItemImageDir(): PlatformFile = getRootDir().resolve("images").resolve("item")

    fun getBackupDir(): PlatformFile = getRootDir().resolve("backup")

    fun getDataImportDir(): PlatformFile = FileKit.cacheDir.resolve("dataimport")

    // 相对于根目录的路径（去掉开头的 /）
    fun toRelativePath(file: PlatformFile): String {
        // For example, root "/data/files" and file "/data/files/images/item/a.jpg" give
        // "images/item/a.jpg".
        return file.path.removePrefix(getRootDir().path).removePrefix("/")
    }

    fun resolveRelative(relPath: String): PlatformFile {
        return getRootDir().resolve(relPath)
    }

    suspend fun copyToSandboxReturnWholePath(
        file: PlatformFile,
        name: String?,
        dir: PlatformFile,
    ): String {

        // If the directory cannot be created, the failure is only logged as false and the copy is
        // still attempted.
        dir.ensureDirectory()

        val actualName = file.extension
        val targetName = if (name.isNullOrBlank()) {
            // A null or blank name becomes a random id plus the source's extension, so "photo.png"
            // is saved as "<id>.png".
            ItemStatusUtil.newRandomId() + "." + actualName
        } else {
            name
        }
        val targetFile = dir.resolve(targetName)

        // An existing target with the same name is left untouched and its path is returned, so
        // repeated calls with one name never overwrite.
        if (!targetFile.exists()) {
            // if file doesn't exist, copy the old file to destinationPath
            file.copyTo(targetFile)
        }
        val path = targetFile.path
        LogUtil.logger.debug("Product", "save photo destinationPath success: $targetFile")

        return path
    }

    suspend fun copyToSandboxReturnRelativePath(
        file: PlatformFile,
        name: String? = null,
        dir: PlatformFile = getItemImageDir(),
    ): String {
        // Uses the same stripping as toRelativePath, so the result works with resolveRelative.
        return copyToSandboxReturnWholePath(file, name = name, dir = dir)
            .removePrefix(getRootDir().path)
            .removePrefix("/")
    }

    /**
     * The extension below compiles to the same JVM signature, so this wrapper needs a distinct JVM
     * name.
     */
    @JvmName("ensureDirectoryOf")
    fun ensureDirectory(dir: PlatformFile): Boolean = dir.ensureDirectory()

    /**
     * Returns true when the path already exists or was created, and false only when an exception
     * was caught.
     */
    fun PlatformFile.ensureDirectory(): Boolean {
        return try {
            if (exists()) {
                LogUtil.logger.debug("Product", "目录已存在: $path")
            } else {
                createDirectories()
                LogUtil.logger.debug("Product", "目录创建成功: $path")
            }
            true
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("Product", "目录创建失败: $path", e)
            false
        }
    }

    suspend fun clearCacheImportDataDir(): Boolean {
        return try {
            LogUtil.logger.debug("Product", "开始清空缓存导入数据目录: ${getDataImportDir().path}")
            // 先清空目录内容
            if (getDataImportDir().exists()) {

                clearDirectory(getDataImportDir())
            } else {
                LogUtil.logger.debug("Product", "缓存导入数据目录不存在，无需清空")
                // A missing directory is reported as cleared without being created.
                return true
            }
            // 再重新创建
            getDataImportDir().ensureDirectory()
            LogUtil.logger.debug("Product", "缓存导入数据目录清空成功")
            true
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("Product", "清空缓存导入数据目录异常", e)
            false
        }
    }

    suspend fun clearDirectory(dir: PlatformFile): Boolean {
        return try {
            var success = true
            // A missing path or a non-directory counts as nothing to clear.
            if (!dir.exists() || !dir.isDirectory()) return true
            // Depth-first: each subdirectory is emptied before its own delete, and a failing child
            // sets success to false without stopping the loop.
            dir.list()?.forEach { child ->
                try {
                    if (child.isDirectory()) {
                        if (!clearDirectory(child)) success = false
                    }
                    child.delete()
                } catch (e: Exception) {
                    success = false
                    LogUtil.logger.warnWithThrowable("Product", "删除文件或目录失败: ${child.path}", e)
                }
            }
            LogUtil.logger.debug("Product", "清空目录结果: $success - ${dir.path}")
            success
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("Product", "清空目录失败: ${dir.path}", e)
            false
        }
    }
}
