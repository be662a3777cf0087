package com.tc.recordanything.ui.screen.hometab

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalUriHandler
import app.ui.versionupdate.VersionUpdateDialog
import com.tc.recordanything.platform.Platform
import com.tc.recordanything.presenter.viewmodel.AppUpdateViewModel
import com.tc.recordanything.presenter.viewmodel.UpdateStatus
import kotlinx.coroutines.launch

/**
 * 启动时自动检查更新（24 小时内只检查一次，已忽略的版本不再提示），发现新版本时弹出更新对话框。
 * The settings tab shows the same state in its own dialog, so showDialog is false there.
 */
@Composable
internal fun StartUpdateCheck(updateViewModel: AppUpdateViewModel, showDialog: Boolean) {
    // once per start: home leaves the composition while another screen is shown, and its saved state comes back with it
    var checked by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(updateViewModel) {
        // checked is set before the suspending check. If the effect is cancelled and restarted, or
        // restored from saved state, it does not check a second time.
        if (!checked) {
            checked = true
            updateViewModel.checkForUpdatesAuto(Platform.getVersionName(), Platform.getVersionCode().toLong())
            // a start within 24 hours of the last check was not asked for: settings shows nothing of it
            if (updateViewModel.uiState.value == UpdateStatus.Skipped) updateViewModel.resetState()
        }
    }
    // The dialog follows uiState. Each of update, later and dismiss calls resetState, which leaves
    // UpdateAvailable and so hides the dialog.
    val updateState by updateViewModel.uiState.collectAsState()
    val updateInfo = (updateState as? UpdateStatus.UpdateAvailable)?.updateInfo
    if (showDialog && updateInfo != null) {
        val uriHandler = LocalUriHandler.current
        // This scope is tied to the composition, so a running ignoreVersion is cancelled if the
        // dialog leaves it.
        val scope = rememberCoroutineScope()
        VersionUpdateDialog(
            updateInfo = updateInfo,
            onUpdate = {
                uriHandler.openUri(updateInfo.downloadUrl)
                updateViewModel.resetState()
            },
            onLater = { updateViewModel.resetState() },
            onIgnore = { scope.launch { updateViewModel.ignoreVersion(updateInfo.versionName) } },
            onDismiss = { updateViewModel.resetState() },
        )
    }
}
