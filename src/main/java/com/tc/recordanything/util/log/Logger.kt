/*
 * Forwards each of the five levels to the matching android.util.Log call (v, d, i, w, e). Callers
 * pass the message first and the tag last, and each method swaps them into Log's tag-first order.
 */
package com.tc.recordanything.util.log

import android.util.Log

/**
 * Console output for LogUtil: writes each message to logcat through android.util.Log.
 */
object Logger {
    fun verbose(message: String, throwable: Throwable?, tag: String) { Log.v(tag, message, throwable) }

    fun debug(message: String, throwable: Throwable?, tag: String) { Log.d(tag, message, throwable) }

    fun info(message: String, throwable: Throwable?, tag: String) { Log.i(tag, message, throwable) }

    fun warn(message: String, throwable: Throwable?, tag: String) { Log.w(tag, message, throwable) }

    fun error(message: String, throwable: Throwable?, tag: String) { Log.e(tag, message, throwable) }
}
