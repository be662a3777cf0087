/*
 * Builds a localized quota-exceeded warning for a feature and shows it as a toast, choosing the
 * limit by VIP status.
 */
package com.tc.recordanything.ui.screen.hometab

import com.tc.recordanything.services.BuyUtil
import com.tc.recordanything.services.UsageQuotaManager
import com.tc.recordanything.ui.component.common.ToastState
import org.jetbrains.compose.resources.getString
import app.resources.Res
import app.resources.ai_quota_exceeded_message

/**
 * 显示功能限额超限提示。
 *
 * 根据 VIP 状态选取对应的限额值，通过 [toastState] 展示警告消息。
 */
suspend fun showFeatureLimitToast(feature: UsageQuotaManager.QuotaFeature, toastState: ToastState) {
    // VIP state is read once at call time; a later change does not update a toast that is already
    // shown.
    val limit = if (BuyUtil.vipStateFlow.value) feature.vipLimit else feature.freeLimit
    val message = getString(Res.string.ai_quota_exceeded_message, limit)
    toastState.show(message, ToastState.ToastType.WARNING, duration = 4000)
}
