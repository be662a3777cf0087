/*
 * Shares one or more local files with other apps through the system chooser. Paths become content
 * URIs through the app's FileProvider, and missing or unconvertible files are logged and dropped.
 * The remaining URIs go into a single-stream or multi-stream send intent. Failures are logged
 * rather than thrown, so callers get no result.
 */
package app.share

import android.content.Intent
import androidx.core.content.FileProvider
import com.tc.recordanything.util.log.LogUtil
import com.tc.recordanything.view.ReminderApplication
import java.io.File

object ShareUtil {

    /**
     * 分享单个文件
     *
     * @param filePath 文件路径
     * @param mimeType MIME 类型
     * @param title 分享标题（可为空）
     */
    fun shareFile(filePath: String, mimeType: String, title: String) {
        shareFiles(listOf(filePath), mimeType, title)
    }

    /**
     * 分享多个文件
     *
     * @param filePaths 文件路径列表
     * @param mimeType MIME 类型
     * @param title 分享标题（可为空）
     */
    fun shareFiles(filePaths: List<String>, mimeType: String, title: String) {
        try {
            val context = ReminderApplication.getInstance()

            val uris = filePaths.mapNotNull { path ->
                try {
                    val file = File(path)
                    if (!file.exists()) {
                        LogUtil.warn("ShareUtil", "File not found: $path")
                        return@mapNotNull null
                    }
                    // The authority must match a provider declared as packageName plus
                    // ".fileprovider"; a path outside its configured roots throws, and the catch
                    // below skips that file.
                    FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileprovider",
                        file
                    )
                } catch (e: Exception) {
                    LogUtil.error("ShareUtil", "Failed to get URI for: $path", e)
                    null
                }
            }

            // Example: three paths with one missing give two URIs and ACTION_SEND_MULTIPLE; zero
            // valid paths stop here and nothing is launched.
            if (uris.isEmpty()) {
                LogUtil.warn("ShareUtil", "No valid files to share")
                return
            }

            val intent = if (uris.size == 1) {
                Intent(Intent.ACTION_SEND).apply {
                    type = mimeType
                    putExtra(Intent.EXTRA_STREAM, uris.first())
                }
            } else {
                Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                    type = mimeType
                    putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                }
            }

            intent.apply {
                // Lets the receiving app read the content URIs; NEW_TASK allows launching from a
                // context that is not an activity.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (title.isNotEmpty()) {
                    putExtra(Intent.EXTRA_SUBJECT, title)
                }
            }

            // An empty title falls back to the default chooser label and adds no subject extra.
            val chooserIntent = Intent.createChooser(intent, title.ifEmpty { "分享日志" })
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooserIntent)

            LogUtil.info("ShareUtil", "shareFiles launched, count=${uris.size}")
        } catch (e: Exception) {
            LogUtil.error("ShareUtil", "shareFiles failed", e)
        }
    }
}
