package activity.result.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

/**
 * An [ActivityResultContract] to start an activity for result,
 * allowing you to send a request via an [Intent] to another activity and get a result back.
 */
internal class StartActivityForResultContract :
    ActivityResultContract() {
    /**
     * The caller's intent is launched unchanged, and parseResult wraps the raw result code and
     * data without reading them.
     */
    fun passThroughIntent(context: Context, input: Intent): Intent = input

    override fun createIntent(context: Context, input: Any?): Intent = passThroughIntent(context, input as Intent)

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }

    internal companion object
}
