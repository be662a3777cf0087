/*
 * Asks for one runtime permission. The untyped input is cast to a permission String. A permission
 * that is already granted is answered synchronously as true. Otherwise a request Intent is built
 * for that single permission, and the returned grant array is reduced to one Boolean.
 */
package activity.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import m2.ContextCompat

internal class RequestPermission : ActivityResultContract() {
    fun createPermissionIntent(context: Context, input: String): Intent {
        return PermissionsCompat.createRequestPermissionsIntent(arrayOf(input))
    }

    fun getSynchronousPermissionResult(context: Context, input: String): SynchronousResult<Any?>? {
        if (ContextCompat.checkSelfPermission(context, input)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // A non-null result lets the caller skip launching; null means a launch is needed.
            return SynchronousResult(true)
        }
        return null
    }

    override fun createIntent(context: Context, input: Any?): Intent {
        return createPermissionIntent(context, input as String)
    }

    override fun getSynchronousResult(context: Context, input: Any?): SynchronousResult<Any?>? {
        return getSynchronousPermissionResult(context, input as String)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        if (intent == null || resultCode != Activity.RESULT_OK) return false
        val grantResults = intent.getIntArrayExtra(
            "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"
        ) ?: return false
        // Any granted entry yields true, while an empty array falls through to false.
        for (res in grantResults) {
            if (res == PackageManager.PERMISSION_GRANTED) return true
        }
        return false
    }
}
