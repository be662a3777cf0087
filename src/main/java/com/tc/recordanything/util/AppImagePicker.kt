/*
 * Picks an image from the photo album or takes a photo through AppCameras, resolves the returned
 * path with AppFiles, copies the file into the given sandbox directory and returns the copy's
 * relative path. Both methods follow the same steps and return null on failure: the sentinel path
 * is logged as an error, and any Throwable from picking, resolving or copying is logged with its
 * stack trace and swallowed.
 */
package com.tc.recordanything.util

import io.github.vinceglb.filekit.PlatformFile
import unnamed.AppCameras

import com.tc.recordanything.util.log.LogUtil

/**
 * 相机/相册工具
 * 1. 拍照
 * 2. 相册选图
 * 3. 复制到沙盒返回相对路径
 */
object AppImagePicker {

    /**
     * 从相册选图并拷贝到沙盒
     *
     * @param sandboxDir 沙盒目录
     * @param tag        日志标签
     * @return 相对路径 或 null（选择失败）
     */
    suspend fun pickImageToSandbox(
        sandboxDir: PlatformFile,
        tag: String,
    ): String? {
        return try {
            val filePath = AppCameras.pickImage()
            // The picker returns this sentinel string rather than null when there is no path, so
            // it is checked before the path is resolved.
            if (filePath == "empty_file_path") {
                LogUtil.logger.error(tag, "相册选图失败：路径为空")
                null
            } else {
                // The path from the picker is resolved into a file here, then copied into
                // sandboxDir; the returned value is a path relative to that copy, not the picker's
                // path.
                val sourceFile = AppFiles.resolveRelative(filePath)
                val relativePath = AppFiles.copyToSandboxReturnRelativePath(
                    file = sourceFile,
                    dir = sandboxDir,
                )
                LogUtil.logger.debug(tag, "相册选图保存到沙盒成功，相对路径：$relativePath")
                relativePath
            }
        } catch (e: Throwable) {
            LogUtil.logger.errorWithThrowable(tag, "相册选图异常", e)
            null
        }
    }

    /**
     * 使用相机拍照并拷贝到沙盒
     *
     * @param sandboxDir 沙盒目录
     * @param tag        日志标签
     * @return 相对路径 或 null（拍照失败）
     */
    suspend fun takePhotoToSandbox(
        sandboxDir: PlatformFile,
        tag: String,
    ): String? {
        return try {
            val filePath = AppCameras.takePhoto()
            // Same sentinel check as the album method, applied to the camera result.
            if (filePath == "empty_file_path") {
                LogUtil.logger.error(tag, "拍照失败：路径为空")
                null
            } else {
                val sourceFile = AppFiles.resolveRelative(filePath)
                val relativePath = AppFiles.copyToSandboxReturnRelativePath(
                    file = sourceFile,
                    dir = sandboxDir,
                )
                LogUtil.logger.debug(tag, "拍照保存到沙盒成功，相对路径：$relativePath")
                relativePath
            }
        } catch (e: Throwable) {
            LogUtil.logger.errorWithThrowable(tag, "拍照异常", e)
            null
        }
    }
}
