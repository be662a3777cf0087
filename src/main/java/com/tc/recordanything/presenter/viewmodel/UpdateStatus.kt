/*
 * Models update-check states as a closed set, so a when over it can be exhaustive; only
 * UpdateAvailable and Error carry data.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.services.AppUpdateInfo

sealed class UpdateStatus {
    object Idle : UpdateStatus()
    object Checking : UpdateStatus()
    data class UpdateAvailable(val updateInfo: AppUpdateInfo) : UpdateStatus()
    data class Error(val message: String) : UpdateStatus()
    object UpToDate : UpdateStatus()
    object Skipped : UpdateStatus()  // 已跳过版本
}
