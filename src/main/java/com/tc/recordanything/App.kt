package com.tc.recordanything

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.navigator.Navigator
import com.tc.recordanything.ui.screen.HomeScreen
import com.tc.recordanything.ui.screen.InitImageLoader

/**
 * Root of the UI set by ComposeMainActivity: the app-wide image loader, then a navigator that starts
 * at the home screen.
 */
@Composable
fun App() {
    InitImageLoader()
    Navigator(HomeScreen())
}
