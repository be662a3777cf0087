package com.tc.recordanything.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import com.tc.recordanything.presenter.viewmodel.FirstRunAPPManager
import com.tc.recordanything.ui.screen.hometab.BottomNavItem

/**
 * Root screen: the selected tab's content above the bottom navigation bar. The first composition
 * runs the app's first-run tasks (critical ones first, then background maintenance).
 */
class HomeScreen : Screen {
    @Composable
    override fun Content() {
        var tab by rememberSaveable { mutableStateOf(BottomNavItem.Items) }

        LaunchedEffect(Unit) {
            FirstRunAPPManager.runCriticalTasks()
            FirstRunAPPManager.runBackgroundTasks()
        }

        Scaffold(
            bottomBar = { TabsBottomNavigationBar(tab) { tab = it } }
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding))
        }
    }
}
