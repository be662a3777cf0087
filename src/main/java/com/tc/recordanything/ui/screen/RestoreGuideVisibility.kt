/*
 * On a resume event, reloads four guide-shown flags from user preferences into Compose state, logs
 * them, then asks the view model to refresh. Any other lifecycle event leaves the state and view
 * model untouched. Each flag falls back to false when the lookup returns null, so an unset key
 * counts as a guide not yet shown.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import com.tc.recordanything.presenter.viewmodel.ItemListViewModel
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.util.log.LogUtil

@Suppress("unused")
internal suspend fun RestoreGuideVisibility(
    lifecycleEvent: Lifecycle.Event,
    hasShownLeftSwipeGuide: MutableState<Boolean>,
    userPref: UserPreferenceDao,
    hasShownQuickFilterGuide: MutableState<Boolean>,
    hasShownQuickFilterLongPressGuide: MutableState<Boolean>,
    hasShownResetFilterGuide: MutableState<Boolean>,
    screen: ItemListScreen,
    vm: ItemListViewModel
) {
    // 仅在 ON_RESUME 时重新读取各引导的已显示状态
    if (lifecycleEvent == Lifecycle.Event.ON_RESUME) {
        hasShownLeftSwipeGuide.value =
            userPref.getBoolean("sp_key_item_list_left_swipe_guide_shown") ?: false
        hasShownQuickFilterGuide.value =
            userPref.getBoolean("sp_key_item_list_quick_filter_guide_shown") ?: false
        hasShownQuickFilterLongPressGuide.value =
            userPref.getBoolean("sp_key_item_list_quick_filter_long_press_guide_shown") ?: false
        hasShownResetFilterGuide.value =
            userPref.getBoolean("sp_key_item_list_reset_filter_guide_shown") ?: false
        
        // The log reads back the state values that were just written, so it shows exactly what the
        // screen will use.
        LogUtil.logger.debug(
            "ItemListScreen",
            "界面恢复可见 leftSwipeGuide:${hasShownLeftSwipeGuide.value}, quickFilterGuide:${hasShownQuickFilterGuide.value}, quickFilterLongPressGuide:${hasShownQuickFilterLongPressGuide.value}, resetFilterGuide:${hasShownResetFilterGuide.value}"
        )
        
        // This refresh runs once per resume, after all four flags are restored.
        vm.refreshOnResume()
    }
}
