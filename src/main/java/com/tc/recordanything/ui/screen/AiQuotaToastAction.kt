/*
 * Suspend action for a used-up AI chat quota: it closes the AI dialog, resets its view model, then
 * shows a warning toast whose message carries the AI_CHAT limit for the user's tier.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState
import com.tc.recordanything.presenter.viewmodel.AIDialogViewModel
import com.tc.recordanything.services.BuyUtil
import com.tc.recordanything.services.UsageQuotaManager
import com.tc.recordanything.ui.component.common.ToastState
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString
import app.resources.Res
import app.resources.ai_quota_exceeded_message

internal class AiQuotaToastAction(
    val aiDialogViewModel: AIDialogViewModel,
    val toastState: ToastState,
    val  showAIDialogDelegate: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val feature = UsageQuotaManager.QuotaFeature.AI_CHAT
        updateAiDialogVisible(showAIDialogDelegate, false)
        aiDialogViewModel.reset()
        val isVipFlow = BuyUtil.vipStateFlow
        val value =
            if (isVipFlow.value as Boolean)
                feature.vipLimit
            else
                feature.freeLimit

        // getString is a suspending resource lookup, so the toast only appears after it returns.
        val text = org.jetbrains.compose.resources.getString(
                Res.string.ai_quota_exceeded_message,
                value
            )

        toastState.show(
            text,
            ToastState.ToastType.WARNING,
            4000L
        )
    }
}
