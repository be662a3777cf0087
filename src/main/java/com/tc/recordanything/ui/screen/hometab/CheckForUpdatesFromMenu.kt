/*
 * Runs a manual update check for the installed build, passing its version name and its version
 * code as a Long.
 */
package com.tc.recordanything.ui.screen.hometab

import com.tc.recordanything.platform.Platform
import com.tc.recordanything.presenter.viewmodel.AppUpdateViewModel

internal suspend fun checkForUpdatesFromMenu(
    updateViewModel: AppUpdateViewModel,
) {
    updateViewModel.checkForUpdatesManual(Platform.getVersionName(), Platform.getVersionCode().toLong())
}
