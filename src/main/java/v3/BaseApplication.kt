package v3

import android.app.Application

/**
 * Base of the app's Application class; ReminderApplication does all of the start-up work.
 */
open class BaseApplication : Application()
