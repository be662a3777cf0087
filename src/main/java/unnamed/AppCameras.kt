/*
 * Turns a picked or camera-taken image into a relative path inside the app sandbox, returning the
 * string "empty_file_path" when no file results. Taking a photo checks camera permission first,
 * then shoots into a new randomly named .jpg path under the item image directory before the copy.
 */
package unnamed

import com.tc.recordanything.platform.FileKitHelper
import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.ItemStatusUtil
import com.tc.recordanything.util.log.LogUtil
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.path

object AppCameras {

    /**
     * 检查摄像头权限
     */
    suspend fun checkCameraPermission(): Boolean {
        return FileKitHelper.ensureCameraPermission()
    }

    /**
     * 选择图片
     *
     * @return 图片相对路径；
     * 未选择时返回 "empty_file_path"；
     */
    suspend fun pickImage(): String {
        // 1. 调用 FileKitHelper 的 pickImage 方法选择图片
        val file: PlatformFile = FileKitHelper.pickImage() ?: return "empty_file_path"
        // 2. 将选择的图片文件复制到应用的沙盒目录中，并返回其相对路径
        return AppFiles.copyToSandboxReturnRelativePath(file)
    }

    /**
     * 拍照
     *
     * @return 图片相对路径；
     * 无权限或拍照失败时返回 "empty_file_path"；
     */
    suspend fun takePhoto(): String {
        // Without permission the camera is never launched, and the caller gets the same
        // placeholder as a cancelled pick.
        if (!checkCameraPermission()) {
            // 记录摄像头权限未授予的日志
            LogUtil.warn(
                "Product",
                "Camera permission not granted."
            )
            return "empty_file_path"
        }
        // 1. 拼接照片保存的完整文件路径
        val fileExt = ".jpg"
        // A new random id on each call gives every photo its own file name, e.g. <item image
        // dir>/<id>.jpg.
        val path = (AppFiles.getItemImageDir()
            .path + "/" + ItemStatusUtil.newRandomId() + fileExt)

        // 2. 调用 FileKitHelper 的 takePhoto 方法，传入照片保存路径，启动相机拍照功能
        val file = FileKitHelper.takePhoto(path)
        LogUtil.debug(
            "Product",
            "Photo captured: $file"
        )
        // 3. 如果未成功拍摄到照片，返回 "empty_file_path"
        if (file == null) {
            LogUtil.warn(
                "Product",
                "Photo capture failed."
            )
            return "empty_file_path"
        }

        // 4. 将拍摄的照片文件复制到应用的沙盒目录中，并返回其相对路径
        return AppFiles.copyToSandboxReturnRelativePath(file)
    }
}
