/*
 * Keeps typed user preferences as text rows keyed by name, each tagged with a type. Setters write
 * the value's string form and tag on Dispatchers.IO; each getter returns the value only when a row
 * exists, its tag matches and the text parses, else null.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.util.log.LogUtil
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserPreferenceDao {
    private val database = DatabaseProvider.getDatabase()

    suspend fun getBoolean(key: String): Boolean? {
        return withContext(Dispatchers.IO) {
            // No row for the key yields null here.
            val userPreferenceDbItem = database.userPreferenceQueries.selectByKey(key).executeAsOneOrNull()
            // toBooleanStrictOrNull takes only exact "true" or "false"; other text under a boolean
            // tag gives null.
            if (userPreferenceDbItem?.type == "boolean") userPreferenceDbItem.value_.toBooleanStrictOrNull()
            else null
        }
    }

    suspend fun getLong(key: String): Long? {
        return withContext(Dispatchers.IO) {
            val userPreferenceDbItem = database.userPreferenceQueries.selectByKey(key).executeAsOneOrNull()
            // Example: after setLong("limit", 5) this returns 5, but getString("limit") returns
            // null since the tag is "long".
            if (userPreferenceDbItem?.type == "long") userPreferenceDbItem.value_.toLongOrNull()
            else null
        }
    }

    suspend fun getString(key: String): String? {
        return withContext(Dispatchers.IO) {
            val userPreferenceDbItem = database.userPreferenceQueries.selectByKey(key).executeAsOneOrNull()
            if (userPreferenceDbItem?.type == "string") userPreferenceDbItem.value_
            else null
        }
    }

    suspend fun deletePreference(key: String) {
        database.userPreferenceQueries.deleteByKey(key)
    }

    suspend fun setBoolean(key: String, value: Boolean) {
        withContext(Dispatchers.IO) {
            LogUtil.log("UserPreferenceDao", "setBoolean $key $value")
            database.userPreferenceQueries.insertOrReplace(
                key = key,
                value_ = value.toString(),
                type = "boolean"
            )
        }
    }

    suspend fun setLong(key: String, value: Long) {
        withContext(Dispatchers.IO) {
            // This tag must equal the one getLong compares, or stored values read back as null.
            database.userPreferenceQueries.insertOrReplace(
                key = key,
                value_ = value.toString(),
                type = "long"
            )
        }
    }

    suspend fun setString(key: String, value: String) {
        withContext(Dispatchers.IO) {
            // Stored as given, with no conversion.
            database.userPreferenceQueries.insertOrReplace(
                key = key,
                value_ = value,
                type = "string"
            )
        }
    }
}
