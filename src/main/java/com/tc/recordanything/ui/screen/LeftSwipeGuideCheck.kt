/*
 * Reads the stored shown flag for the left-swipe guide into a state and logs it; the guide trigger
 * reads this flag.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.util.log.LogUtil

/**
 * 检查左滑引导的开关
 */
internal suspend fun checkLeftSwipeGuide(
    hasShownLeftSwipeGuide: MutableState<Boolean>,
    userPref: UserPreferenceDao
) {
    // Comparing with true turns a null or false result into false.
    hasShownLeftSwipeGuide.value =
        userPref.getBoolean("sp_key_usage_record_left_swipe_guide_shown") == true
    LogUtil.logger.log("Product", "引导检查: hasShownLeftSwipeGuide=${hasShownLeftSwipeGuide.value}")
}
