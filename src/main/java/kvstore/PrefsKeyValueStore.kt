package kvstore

import android.content.Context
import androidx.preference.PreferenceManager
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings

/**
 * Key-value store on SharedPreferences: the file named name, or the default preferences when name
 * is null. Reads and writes go through multiplatform-settings.
 */
class PrefsKeyValueStore(context: Context, name: String?) : Settings by SharedPreferencesSettings(
    if (name == null) PreferenceManager.getDefaultSharedPreferences(context)
    else context.getSharedPreferences(name, Context.MODE_PRIVATE)
) {
    /**
     * Null when the key is absent.
     */
    fun getString(key: String): String? = getStringOrNull(key)
}
