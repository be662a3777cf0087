/*
 * Defines the contract shape: build a launch Intent from an untyped input, parse the returned
 * result code and Intent, and optionally answer synchronously without any launch.
 */
package activity.result.contract

import android.content.Context
import android.content.Intent

internal abstract class ActivityResultContract {
    abstract fun createIntent(context: Context, input: Any?): Intent
    abstract fun parseResult(resultCode: Int, intent: Intent?): Any?

    open fun getSynchronousResult(
        context: Context,
        input: Any?
    ): SynchronousResult<Any?>? = null

    internal class SynchronousResult<T>(val value: T)
}
