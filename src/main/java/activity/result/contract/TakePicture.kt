/*
 * Launches image capture that writes to a caller-given Uri and reports success only from the
 * result code, ignoring the returned Intent.
 */
package activity.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

/**
 * An [ActivityResultContract] to take a picture, given a [Uri] to write to.
 */
internal abstract class TakePicture :
    ActivityResultContract() {
    /**
     * Subclasses still must supply createIntent; this helper only sets the Uri as the output
     * extra.
     */
    open fun buildCaptureIntent(context: Context, input: Uri): Intent = Intent("android.media.action.IMAGE_CAPTURE")
        .putExtra(MediaStore.EXTRA_OUTPUT, input)

    final override fun parseResult(resultCode: Int, intent: Intent?) = resultCode == Activity.RESULT_OK

    override fun getSynchronousResult(
        context: Context,
        input: Any?
    ): SynchronousResult<Any?>? =
        getSynchronousUriResult(context, input as Uri)

    fun getSynchronousUriResult(context: Context, input: Uri): SynchronousResult<Any?>? {
        // Returns null, so the camera is always launched by this implementation.
        return null
    }
}
