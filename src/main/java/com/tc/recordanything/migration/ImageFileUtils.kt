/*
 * Stateless helpers for file-name strings: take the extension or the last path segment, falling
 * back to a default name instead of throwing, and test a name against a fixed list of image
 * suffixes.
 */
package com.tc.recordanything.migration

import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil

object ImageFileUtils {

    /**
     * Any name with no dot, or whose only dot is at index 0 (as in ".hidden"), gives ".jpg";
     * "a.PNG" gives ".PNG", keeping the dot and the case.
     */
    fun getFileExtension(fileName: String): String {
        return try {
            val lastDot = fileName.lastIndexOf('.')
            if (lastDot > 0) {
                fileName.substring(lastDot)
            } else {
                ".jpg"
            }
        } catch (e: Exception) {
            ".jpg"
        }
    }

    fun extractFileName(fullPath: String): String {
        return try {
            // With no '/' in the path, the whole string comes back unchanged.
            fullPath.substringAfterLast('/')
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("DataMigration", "提取文件名失败: $fullPath", e)
            "unknown_${DateTimeUtils.currentEpochSeconds()}.jpg"
        }
    }

    /**
     * The suffix match ignores case, so "A.JPEG" passes; unlike the migrator's private check,
     * ".bmp" is not accepted here.
     */
    fun isImageFileName(fileName: String): Boolean {
        return fileName.endsWith(".jpg", ignoreCase = true) ||
                fileName.endsWith(".jpeg", ignoreCase = true) ||
                fileName.endsWith(".png", ignoreCase = true) ||
                fileName.endsWith(".webp", ignoreCase = true) ||
                fileName.endsWith(".gif", ignoreCase = true)
    }
}
