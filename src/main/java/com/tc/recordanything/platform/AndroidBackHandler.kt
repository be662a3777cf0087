/*
 * Implements ConfirmHandler for Android by only logging the requested enabled state; the onBack
 * callback is never called or stored.
 */
package com.tc.recordanything.platform

import com.tc.recordanything.util.log.LogUtil

/**
 * 🔥 Android 平台的返回键处理（KMP 适配）
 */
class AndroidBackHandler : ConfirmHandler {
    override fun showConfirmation(
        enabled: Boolean,
        onBack: () -> Unit
    ) {
        // Android 使用系统返回键，这里只是空实现
        LogUtil.logger.debug("AndroidBackHandler", "设置 Android BackHandler: enabled=$enabled")
    }

    companion object
}
