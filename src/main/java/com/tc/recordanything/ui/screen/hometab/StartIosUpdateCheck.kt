/*
 * Queries a backend for the latest iOS version record on the IO dispatcher, then reports the
 * result on Main. A newer version fills the shared update state; otherwise a toast tells the user
 * the result.
 */
package com.tc.recordanything.ui.screen.hometab

import androidx.compose.runtime.MutableState
import com.tc.recordanything.platform.Platform
import com.tc.recordanything.services.AppUpdateInfo
import com.tc.recordanything.services.SupabaseManager
import com.tc.recordanything.ui.component.common.ToastState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun CoroutineScope.startIosUpdateCheck(
    toastState: ToastState,
    iosUpdateInfo: MutableState<AppUpdateInfo?>,
) {
    // Shown at once so the user gets feedback before the network query ends.
    toastState.show("正在检查更新...", duration = 2000L)
    launch(Dispatchers.IO) {
        try {
            val versionRecord = SupabaseManager.getInstance().queryLatestVersion("ios")
            // Switches back to Main because the Compose state and the toast are changed here.
            withContext(Dispatchers.Main) {
                // 有新版本时记录更新信息，否则提示检查结果。
                if (versionRecord != null && versionRecord.version_code > Platform.getVersionCode()) {
                    // Missing fields fall back to a default description, an empty link and no
                    // forced update.
                    val desc = versionRecord.content ?: "性能优化与修复"
                    val link = versionRecord.store_url ?: ""
                    val force = versionRecord.force_update ?: false
                    iosUpdateInfo.value = AppUpdateInfo(
                        versionName = versionRecord.version_name,
                        versionCode = versionRecord.version_code.toString(),
                        updateDescription = desc,
                        downloadUrl = link,
                        forceUpdate = force
                    )
                } else if (versionRecord != null) {
                    toastState.show("当前已是最新版本", duration = 2000L)
                } else {
                    toastState.show("检查失败，未获取到版本信息", duration = 2000L)
                }
            }
        } catch (_: Exception) {
            withContext(Dispatchers.Main) {
                toastState.show("网络错误，请稍后重试", duration = 2000L)
            }
        }
    }
}
