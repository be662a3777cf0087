/*
 * Removes one stored user preference by key, using a fresh DAO for each call.
 */
package com.tc.recordanything.ui.screen.hometab

import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao

internal suspend fun deletePreferenceKey(key: String) {
    UserPreferenceDao().deletePreference(key)
}
