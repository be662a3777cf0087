package appcontext

import android.content.Context

/**
 * Holds the application context for code that has no Context of its own (stores, database,
 * sensors). ComposeMainActivity sets it on start; until then get() returns null.
 */
object AppContextHolder {
    var context: Context? = null
        private set

    /**
     * Keeps the application context of the given one, then runs onReady.
     */
    fun init(context: Context, onReady: () -> Unit) {
        this.context = context.applicationContext
        onReady()
    }

    fun get(): Context? = context
}
