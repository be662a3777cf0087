/*
 * Holds the selected bottom tab and one toast state, and gates all tab content behind a start-up
 * sequence. The critical first-run tasks must finish before any tab's view model is created; the
 * background tasks run after them in the same effect. All five screen models are created together
 * once the gate opens, so switching tabs reuses them rather than rebuilding them. The update check
 * is composed with every tab, with its dialog off while the settings tab is shown.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import com.tc.recordanything.presenter.viewmodel.AIChatViewModel
import com.tc.recordanything.presenter.viewmodel.AppUpdateViewModel
import com.tc.recordanything.presenter.viewmodel.DishRandomViewModel
import com.tc.recordanything.presenter.viewmodel.ExpiryCalendarViewModel
import com.tc.recordanything.presenter.viewmodel.FirstRunAPPManager
import com.tc.recordanything.presenter.viewmodel.HomeViewModel
import com.tc.recordanything.ui.component.common.ToastHost
import com.tc.recordanything.ui.component.common.ToastState
import com.tc.recordanything.ui.screen.hometab.AITabContent
import com.tc.recordanything.ui.screen.hometab.BottomNavItem
import com.tc.recordanything.ui.screen.hometab.CalendarTabContent
import com.tc.recordanything.ui.screen.hometab.DishRandomTabContent
import com.tc.recordanything.ui.screen.hometab.HomeTabContent
import com.tc.recordanything.ui.screen.hometab.SettingsTabContent
import com.tc.recordanything.ui.screen.hometab.StartUpdateCheck

/**
 * Root screen: the selected tab's content above the bottom navigation bar, with one toast for all
 * tabs. The first composition runs the app's first-run tasks (critical ones first, then background
 * maintenance).
 */
class HomeScreen : Screen {
    @Composable
    override fun Content() {
        // rememberSaveable restores the selected tab after recreation.
        var tab by rememberSaveable { mutableStateOf(BottomNavItem.Items) }
        val toastState = remember { ToastState() }
        // Saved across recreation, so a restored screen opens the gate at once. The effect below
        // still runs again on a new composition.
        var criticalTasksDone by rememberSaveable { mutableStateOf(false) }
        // LaunchedEffect(Unit) runs once each time this content enters the composition.
        LaunchedEffect(Unit) {
            FirstRunAPPManager.runCriticalTasks()
            // The gate opens before the background tasks start, so the tabs do not wait for them.
            criticalTasksDone = true
            FirstRunAPPManager.runBackgroundTasks()
        }

        Scaffold(
            bottomBar = { TabsBottomNavigationBar(tab) { tab = it } }
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                // the tabs' view models load their data when created: after the start-time migration
                if (criticalTasksDone) {
                    // These are created only after the critical tasks finish, because the view
                    // models load data when constructed.
                    val homeViewModel = rememberScreenModel { HomeViewModel() }
                    val calendarViewModel = rememberScreenModel { ExpiryCalendarViewModel() }
                    val aiChatViewModel = rememberScreenModel { AIChatViewModel() }
                    val dishRandomViewModel = rememberScreenModel { DishRandomViewModel() }
                    val appUpdateViewModel = rememberScreenModel { AppUpdateViewModel() }
                    when (tab) {
                        BottomNavItem.Items -> HomeTabContent(homeViewModel, tab == BottomNavItem.Items, toastState)
                        BottomNavItem.Calendar -> CalendarTabContent(calendarViewModel, toastState)
                        BottomNavItem.AI -> AITabContent(aiChatViewModel, toastState)
                        BottomNavItem.DISH_RANDOM -> DishRandomTabContent(dishRandomViewModel, toastState)
                        BottomNavItem.SETTINGS -> SettingsTabContent(appUpdateViewModel, toastState)
                    }
                    // StartUpdateCheck is composed alongside whichever tab is shown, so the check
                    // does not depend on opening the settings tab.
                    StartUpdateCheck(appUpdateViewModel, showDialog = tab != BottomNavItem.SETTINGS)
                }
                // ToastHost is placed after the content in the Box, so it draws on top of every
                // tab.
                ToastHost(toastState)
            }
        }
    }
}
