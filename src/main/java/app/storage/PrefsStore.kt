/*
 * Exposes the app's default SharedPreferences, built once on first access from AppContextHolder's
 * context or, when that is null, from the context given to initWith. If no application context
 * exists, initWith must therefore run before that first access; once prefs is built, later
 * initWith calls no longer change it.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import appcontext.AppContextHolder

abstract class PrefsStore {
    companion object {
        private lateinit var localContext: Context

        // Falls back to the context passed to initWith when no application context is available.
        private fun createPrefs(): SharedPreferences {
            return PreferenceManager.getDefaultSharedPreferences(
                AppContextHolder.get() ?: localContext
            )
        }

        val prefs: SharedPreferences by lazy { createPrefs() }

        fun initWith(customContext: Context) {
            localContext = customContext
        }

        fun removeKey(key: String) {
            prefs.edit().remove(key).apply()
        }

        val allKeys: List<String>
            get() {
                return prefs.all.keys.toList()
            }

        /**
         * A missing key returns an empty string, not null.
         */
        fun getString2(key: String): String? {
            return prefs.getString(key, "")
        }
    }
}
