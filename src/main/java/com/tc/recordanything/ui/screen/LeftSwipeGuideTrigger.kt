/*
 * Shows a one-time tooltip on the first usage record explaining that swiping left withdraws it,
 * then saves that it was shown. Nothing happens when there are no filtered records, when the guide
 * was already shown, or when a guide is already visible.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.tc.recordanything.presenter.viewmodel.UsageCalendarUiState
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.ui.component.common.guide.GuidePage
import com.tc.recordanything.ui.component.common.guide.GuideShape
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.ui.component.common.guide.GuideStep
import com.tc.recordanything.ui.component.common.guide.TooltipPlacement
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.delay

internal suspend fun triggerLeftSwipeGuide(
    hasShownLeftSwipeGuide: MutableState<Boolean>,
    guideState: GuideState,
    userPref: UserPreferenceDao,
    uiStateDelegate: State<UsageCalendarUiState>
) {
    val currentUiState = uiStateDelegate.value
    // With an empty list the guide is not started and the flag stays false, so a later call can
    // still show it.
    if (currentUiState.filteredRecords.isEmpty()) {
        return
    }
    if (!hasShownLeftSwipeGuide.value && !guideState.visible) {
        delay(500)
        LogUtil.logger.log("Product", "触发使用记录左滑引导")

        guideState.start(
            listOf(
                GuideStep(
                    anchorId = "usage_record_item_first",
                    padding = 8.dp,
                    shape = GuideShape.RoundedRect(corner = 12.dp),
                    placement = TooltipPlacement.Bottom,
                    pages = listOf(
                        GuidePage(
                            title = "撤回使用记录",
                            description = "如果不小心点错了，向左滑动卡片即可【撤回】这条记录并恢复库存。"
                        )
                    )
                )
            )
        )
        // The flag is saved and set right after start returns, so it counts as shown even if the
        // user dismisses the guide at once.
        userPref.setBoolean("sp_key_usage_record_left_swipe_guide_shown", true)
        hasShownLeftSwipeGuide.value = true
    }
}
