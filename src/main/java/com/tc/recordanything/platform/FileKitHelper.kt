/*
 * Provides static helpers for camera permission, front-camera photo capture and single-image
 * picking, built on FileKit and the application's activity result registry. takePhoto first calls
 * ensureCameraPermission, which returns at once if CAMERA is already granted and otherwise falls
 * through to requestCameraPermission. That request shares the companion's cameraPermission field
 * with the launcher callback: it clears the field, launches the request, and a background
 * coroutine polls the field until the callback fills it. Exceptions from FileKit are logged and
 * turned into null results instead of being thrown.
 */
package com.tc.recordanything.platform

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.tc.recordanything.util.log.LogUtil
import com.tc.recordanything.view.ReminderApplication
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.dialogs.FileKitCameraFacing
import io.github.vinceglb.filekit.dialogs.FileKitCameraType
import io.github.vinceglb.filekit.dialogs.FileKitMode
import io.github.vinceglb.filekit.dialogs.FileKitOpenCameraSettings
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.openCameraPicker
import io.github.vinceglb.filekit.dialogs.openFilePicker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 🔥 FileKit 辅助类（Android 实现）
 *
 * 封装跨平台文件选择和相机拍照功能
 */
abstract class FileKitHelper {

    companion object {

        /**
         * Null means no answer yet; the launcher callback stores the user's grant result, and
         * requestCameraPermission resets it to null before each request.
         */
        private var cameraPermission: Boolean? = null
        /**
         * Registered lazily on first use under the key "camera_permission", so the registry owner
         * from ReminderApplication has to be available when permission is first requested.
         */
        private val cameraPermissionLauncher: ActivityResultLauncher<String> by lazy {
            ReminderApplication.instance.getActivityResultRegistryOwner()
                .register("camera_permission", ActivityResultContracts.RequestPermission()) {
                    cameraPermission = it
                }
        }

        private val context: Context
            get() = ReminderApplication.instance.applicationContext

        /**
         * 确保有相机权限
         * @return true 如果已有权限或获取成功，false 如果被拒绝
         */
        suspend fun ensureCameraPermission(): Boolean {
            // 检查是否已有权限
            if (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.CAMERA
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return true
            }

            // 请求权限
            return requestCameraPermission()
        }

        /**
         * 🔥 拍照
         * @param outputPath 输出文件路径
         * @return 拍摄的文件，如果取消或失败则返回 null
         */
        suspend fun takePhoto(outputPath: String): PlatformFile? {
            // 确保有相机权限
            if (!ensureCameraPermission()) {
                LogUtil.logger.error("FileKitHelper", "takePhoto: no camera permission")
                return null
            }

            val outputFile = PlatformFile(outputPath)
            // The front camera writes to outputFile, and the file-provider authority is the
            // package name plus ".fileprovider", e.g. com.example.app.fileprovider.
            try {
                // 使用 FileKit 打开相机
                return FileKit.openCameraPicker(
                    FileKitCameraType.Photo,
                    FileKitCameraFacing.Front,
                    outputFile,
                    FileKitOpenCameraSettings(context.packageName + ".fileprovider")
                )
            } catch (e: Exception) {
                LogUtil.logger.error("FileKitHelper", "takePhoto: ${e.message}")
                return null
            }
        }

        /**
         * Suspends until the launcher callback sets cameraPermission, then resumes with true only
         * if permission was granted.
         */
        suspend fun requestCameraPermission(): Boolean = suspendCancellableCoroutine { continuation ->
            cameraPermission = null
            // The field was just cleared, so the poll below waits for this request's answer rather
            // than an earlier one.
            cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)

            // 轮询等待权限回调
            val job = GlobalScope.launch {
                // Checks every 100 ms, so an answer arriving at 1.25 s is noticed at the 1.3 s
                // check.
                while (cameraPermission == null) {
                    delay(100)
                }
                continuation.resume(cameraPermission == true)
            }

            // If the caller is cancelled, the polling job is cancelled too, so it stops looping in
            // GlobalScope.
            continuation.invokeOnCancellation(
                object : (Throwable?) -> Unit {
                    override fun invoke(cause: Throwable?) {
                        job.cancel()
                    }
                }
            )
        }

        /**
         * 🔥 从图库选择图片
         * @return 选中的文件，如果取消或失败则返回 null
         */
        suspend fun pickImage(): PlatformFile? {
            // Any exception from the picker is logged and becomes null.
            return try {
                FileKit.openFilePicker(
                    FileKitType.Image,
                    FileKitMode.Single
                )
            } catch (e: Exception) {
                LogUtil.logger.error("FileKitHelper", "pickImage: ${e.message}")
                null
            }
        }
    }
}
