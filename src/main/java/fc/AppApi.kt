package fc

import android.app.Application
import appcontext.AppContextHolder

/**
 * App-wide access to the application. init runs first in ReminderApplication.onCreate, so the
 * database, stores and logger set up after it can reach the application context.
 */
object AppApi {
    fun init(application: Application) {
        // Registers the application with AppContextHolder. The trailing block is empty.
        AppContextHolder.init(application) {}
    }
}
