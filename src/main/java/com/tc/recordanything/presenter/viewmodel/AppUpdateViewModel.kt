/*
 * Runs an app-update check for a screen and publishes the result as an UpdateStatus through a
 * read-only state flow. Both public check methods return without changing state unless
 * Platform.isProduction() holds. After that check, both call one shared routine, but the automatic
 * path first reads a stored last-check timestamp and may stop with Skipped. The shared routine
 * sets Checking, asks AppUpdateService for update info and compares version codes. For automatic
 * checks only, it also records the check time and honours a stored ignored version name, which
 * ignoreVersion writes before returning the state to Idle.
 */
package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import com.tc.recordanything.platform.Platform
import com.tc.recordanything.services.AppUpdateService
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AppUpdateViewModel(
    private val updateService: AppUpdateService = AppUpdateService(),
    private val userPreferenceDao: UserPreferenceDao = UserPreferenceDao()
) : ScreenModel {
    private val tag = "AppUpdateViewModel"

    /**
     * Only this class writes the state, and callers observe it through uiState; each run of
     * performUpdateCheck moves it from Checking to one final value.
     */
    private val _state = MutableStateFlow<UpdateStatus>(UpdateStatus.Idle)
    val uiState: StateFlow<UpdateStatus> = _state.asStateFlow()

    // 自动检查时间间隔 (24小时)
    private val AUTO_CHECK_INTERVAL_MILLIS = 24 * 60 * 60 * 1000L

    /**
     * 自动检查更新
     */
    suspend fun checkForUpdatesAuto(appId: String, currentVersionCode: Long) {
        // The timestamp is read once, so the same value drives both the cooldown test and the time
        // stored after a non-null response.
        val nowMillis = DateTimeUtils.currentEpochSeconds()
        if (!Platform.isProduction()) {
            LogUtil.logger.info(tag, "当前平台不支持自动检查更新")
            return
        }
        if (shouldSkipAutoCheckTime(nowMillis)) {
            LogUtil.logger.info(tag, "24小时内已自动检查过更新，跳过本次自动检查")
            // Unlike the non-production return, a cooldown skip is visible to observers as
            // Skipped.
            _state.value = UpdateStatus.Skipped
            return
        }
        LogUtil.logger.info(tag, "开始自动检查版本更新")
        performUpdateCheck(appId, currentVersionCode, nowMillis, isAuto = true)
    }

    /**
     * 手动检查更新
     */
    suspend fun checkForUpdatesManual(appId: String, currentVersionCode: Long) {
        if (!Platform.isProduction()) {
            LogUtil.logger.info(tag, "当前平台不支持自动检查更新")
            return
        }
        LogUtil.logger.info(tag, "开始手动检查版本更新（忽略24小时限制和忽略列表）")
        performUpdateCheck(appId, currentVersionCode, DateTimeUtils.currentEpochSeconds(), isAuto = false)
    }

    /**
     * 用户忽略某个版本
     */
    suspend fun ignoreVersion(versionName: String) {
        LogUtil.logger.info(tag, "用户忽略版本: $versionName")
        // Only one ignored name is kept, so ignoring another version replaces it; automatic checks
        // compare it by exact string equality with the fetched versionName.
        userPreferenceDao.setString("sp_key_ignore_version_name", versionName)
        resetState()
    }

    /**
     * 执行具体的检查逻辑
     * @param nowMillis 当前时间戳
     * @param isAuto 是否为自动检查流程（影响记录时间和错误处理）
     */
    private suspend fun performUpdateCheck(appId: String, currentVersionCode: Long, nowMillis: Long, isAuto: Boolean) {
        _state.value = UpdateStatus.Checking

        try {
            val info = updateService.checkAppUpdate(appId, currentVersionCode)

            // A null result is an error only for manual checks; automatic checks fall back to Idle
            // without recording a check time, so the next automatic check is not held back by the
            // cooldown.
            if (info == null) {
                LogUtil.logger.info(tag, "未获取到更新信息或检查接口返回空")
                if (!isAuto) {
                    _state.value = UpdateStatus.Error("未获取到更新信息")
                } else {
                    _state.value = UpdateStatus.Idle
                }
                return
            }

            // 记录自动检查时间（仅限自动模式）
            if (isAuto) {
                // This is stored before the version comparison, so an up-to-date or ignored result
                // still starts the cooldown.
                userPreferenceDao.setLong("sp_key_last_version_check_time", nowMillis)
                LogUtil.logger.info(tag, "更新自动检查记录: 时间=$nowMillis, 版本=$currentVersionCode")
            }

            // 检查是否有新版本
            if (!updateService.isNewerVersion(currentVersionCode, info.versionCode)) {
                LogUtil.logger.info(tag, "当前已是最新版本")
                _state.value = UpdateStatus.UpToDate
                return
            }

            // 检查忽略列表（仅限自动模式）
            if (isAuto) {
                val ignoredVersion = userPreferenceDao.getString("sp_key_ignore_version_name")
                // A forced update bypasses the ignore list; for example, an ignored name equal to
                // info.versionName with forceUpdate true still yields UpdateAvailable.
                if (!info.forceUpdate && ignoredVersion == info.versionName) {
                    LogUtil.logger.info(tag, "检测到新版本 ${info.versionName}，但用户已设置不再提醒该版本")
                    _state.value = UpdateStatus.UpToDate
                    return
                }
            }

            // 发现新版本
            LogUtil.logger.info(tag, "发现新版本: ${info.versionName}")
            _state.value = UpdateStatus.UpdateAvailable(info)

        } catch (e: Exception) {
            // Exceptions follow the null case: manual checks surface the message as Error, while
            // automatic checks reset to Idle.
            LogUtil.logger.error(tag, "版本检查失败", e)
            if (!isAuto) {
                _state.value = UpdateStatus.Error("检查失败: ${e.message}")
            } else {
                _state.value = UpdateStatus.Idle
            }
        }
    }

    fun resetState() {
        _state.value = UpdateStatus.Idle
    }

    /**
     * 检查是否在24小时内已进行过自动检查
     */
    private suspend fun shouldSkipAutoCheckTime(nowMillis: Long): Boolean {
        val lastCheckTimestamp = userPreferenceDao.getLong("sp_key_last_version_check_time")
        // With no stored timestamp, the last check counts as zero, so the gap is large and the
        // first automatic check goes ahead.
        val lastCheckTime = lastCheckTimestamp ?: 0L

        val timeSinceLastCheck = nowMillis - lastCheckTime
        val shouldSkipAutoCheck = timeSinceLastCheck < AUTO_CHECK_INTERVAL_MILLIS

        LogUtil.logger.info(tag, "距离上次自动检查: ${timeSinceLastCheck / 1000 / 60}分钟, 是否冷却中: $shouldSkipAutoCheck")
        return shouldSkipAutoCheck
    }
}
