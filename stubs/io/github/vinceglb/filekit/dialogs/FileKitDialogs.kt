// Stand-in for FileKit's dialogs module (io.github.vinceglb:filekit-dialogs: system file picker
// and camera), which is not in this build; filekit-core is. Only the members the app calls.
// The pickers show nothing: they return the file set in FileKitDialogs.nextResult (by a test or
// at start), once, else null as if the user cancelled.
package io.github.vinceglb.filekit.dialogs

import android.content.Context
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.PlatformFile

object FileKitDialogs {
    /** What the next openFilePicker/openCameraPicker returns; taken (reset to null) by that call. */
    var nextResult: PlatformFile? = null

    internal fun take(): PlatformFile? = nextResult.also { nextResult = null }
}

sealed interface FileKitType {
    data object Image : FileKitType
}

sealed interface FileKitMode {
    data object Single : FileKitMode
}

enum class FileKitCameraType { Photo }

enum class FileKitCameraFacing { System, Front, Back }

class FileKitOpenCameraSettings(val authority: String)

/** Points filekit-core (FileKit.filesDir, cacheDir) at the app's own directories. */
fun FileKit.init(context: Context): Unit = init(context.filesDir, context.cacheDir)

/**
 * type is ignored: any queued file comes back, not only images as the real picker filters.
 */
suspend fun FileKit.openFilePicker(type: FileKitType, mode: FileKitMode): PlatformFile? = FileKitDialogs.take()

suspend fun FileKit.openCameraPicker(
    type: FileKitCameraType,
    cameraFacing: FileKitCameraFacing,
    destinationFile: PlatformFile,
    openCameraSettings: FileKitOpenCameraSettings,
): PlatformFile? = FileKitDialogs.take()
