/*
 * Installs the Android system BackHandler and also drives a ConfirmHandler, enabling it with the
 * current callback while composed and disabling it when disposed.
 */
package com.tc.recordanything.platform

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import com.tc.recordanything.util.log.LogUtil

/**
 * 创建平台特定的返回处理器
 */
fun createPlatformBackHandler(): ConfirmHandler {
    return AndroidBackHandler()
}

/**
 * 🔥 平台特定的返回键处理（KMP 兼容）
 *
 * Android: 使用系统 BackHandler
 */
@Composable
fun PlatformBackHandler(
    enabled: Boolean = true,
    onBack: () -> Unit
) {
    // 设置 Android 系统 BackHandler
    BackHandler(enabled = enabled, onBack = onBack)

    // Remembered so that one handler instance survives recompositions.
    val backIosHandler = remember {
        createPlatformBackHandler()
    }

    // 设置平台特定的返回处理
    DisposableEffect(enabled, onBack) {
        backIosHandler.showConfirmation(enabled, onBack)

        // 清理
        onDispose {
            // Runs on leaving composition and before the effect re-runs for a new enabled or
            // onBack value, passing a no-op callback.
            backIosHandler.showConfirmation(false) {}
        }
    }

    LogUtil.logger.debug("PlatformBackHandler", "Android PlatformBackHandler 已设置: enabled=$enabled")
}
