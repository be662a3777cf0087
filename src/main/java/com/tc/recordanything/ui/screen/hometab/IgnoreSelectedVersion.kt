/*
 * Records the pending update's version name as ignored, then clears the pending update.
 */
package com.tc.recordanything.ui.screen.hometab

import androidx.compose.runtime.MutableState
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.services.AppUpdateInfo

internal suspend fun ignoreSelectedVersion(
    dao: UserPreferenceDao,
    iosUpdateInfo: MutableState<AppUpdateInfo?>,
) {
    // Throws if no update is pending, so call this only while one is set.
    val info = iosUpdateInfo.value!!
    dao.setString("sp_key_ignore_version_name", info.versionName)
    iosUpdateInfo.value = null
}
