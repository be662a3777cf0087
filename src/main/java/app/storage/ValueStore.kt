/*
 * Wraps one PrefsKeyValueStore, created lazily with cacheName on first use of store,
 * getStringValue or putValue, and routes reads and typed writes to it.
 */
package app.storage

import appcontext.AppContextHolder
import kvstore.PrefsKeyValueStore

abstract class ValueStore {
    companion object {
        private var cacheName: String? = null

        /**
         * AppContextHolder must already hold a context here, otherwise the !! throws
         * NullPointerException.
         */
        private fun createStore(): PrefsKeyValueStore {
            return PrefsKeyValueStore(
                AppContextHolder.get()!!,
                cacheName
            )
        }

        val store: PrefsKeyValueStore by lazy { createStore() }

        fun getStringValue(key: String): String? {
            return store.getString(key)
        }

        // Stores the value with the setter matching its runtime type; other types are ignored.
        fun putValue(key: String, o: Any?) {
            // The branches test runtime classes, so a boxed Int goes to putInt and never to
            // putLong, and a null value matches no branch and writes nothing.
            if (o is Float) {
                store.putFloat(key, o)
            } else if (o is Double) {
                store.putDouble(key, o)
            } else if (o is Boolean) {
                store.putBoolean(key, o)
            } else if (o is String) {
                store.putString(key, o)
            } else if (o is Long) {
                store.putLong(key, o)
            } else if (o is Int) {
                store.putInt(key, o)
            }
        }
    }
}
