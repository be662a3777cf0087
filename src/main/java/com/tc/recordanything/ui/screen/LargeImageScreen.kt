/*
 * Shows the image at one path inside a scaffold titled for image browsing, on a black background.
 * Content logs the path, records a usage event and renders the scaffold. Both the back action and
 * a click on the image pop this screen off the Voyager navigator.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.services.UsageStatsManager
import com.tc.recordanything.ui.component.common.ImagePreviewerHandler
import com.tc.recordanything.ui.component.common.SafeTopScaffold
import com.tc.recordanything.util.log.LogUtil

data class LargeImageScreen(val path: String) : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Navigator is provided, so this screen must be shown inside
        // one.
        val nav = LocalNavigator.currentOrThrow

        // This sits directly in Content, so it runs on every recomposition and can log the same
        // path more than once.
        LogUtil.logger.debug("LargeImageScreen", "path: $path")

        // Keyed on Unit, the event is recorded once when Content enters composition, not on each
        // recomposition.
        LaunchedEffect(Unit) { UsageStatsManager.record("large_image_view") }

        SafeTopScaffold(
            title = "图片浏览",
            onBackPress = { popScreen(nav) }
        ) { innerPadding, _ -> contentWithPadding(this, nav, innerPadding) }
    }

    private fun popScreen(nav: Navigator) { navigateBack(nav) }

    private fun navigateBack(nav: Navigator) { nav.pop() }

    @Composable
    private fun contentWithPadding(screen: LargeImageScreen, nav: Navigator, innerPadding: PaddingValues) {
        // The background comes before padding, so black also fills the area under the scaffold's
        // bars.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black)
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            ImagePreviewerHandler.imagePreview(
                photoUriStr = screen.path,
                onClick = { navigateBack(nav) }
            )
        }
    }
}
