/*
 * Shows the launcher icon, the app name string resource and a version line in a centred column on
 * a vertical gradient, inside a scaffold whose back action pops the Voyager navigator. The version
 * name comes from an AppInfo that Koin injects, while the version code is read straight from
 * Platform.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.resources.Res
import app.resources.app_name
import app.resources.launcherIcon
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.platform.Platform
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.SafeTopScaffold
import com.tc.recordanything.util.AppInfo
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/** 关于应用: the app icon, name and version. */
class AboutScreen : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws when no Navigator is in the composition, so this screen must be
        // pushed through Voyager.
        val navigator = LocalNavigator.currentOrThrow
        // Resolved from Koin's graph, so an AppInfo definition must be registered before this
        // screen is shown.
        val appInfo: AppInfo = koinInject()
        // Modifier order matters below: innerPadding comes before the background, so the gradient
        // starts under the top bar, and the 64 dp top padding comes after it, so that gap is
        // painted with the gradient too.
        SafeTopScaffold(title = "关于应用", onBack = { navigator.pop() }) { innerPadding, _ ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .background(Brush.verticalGradient(listOf(AppColors.backgroundStart, AppColors.backgroundEnd)))
                    .padding(top = 64.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // A null contentDescription marks the icon as decorative for accessibility
                // services. The clip rounds the 88 dp square with 20 dp corners.
                Image(
                    painter = painterResource(Res.drawable.launcherIcon),
                    contentDescription = null,
                    modifier = Modifier.size(88.dp).clip(RoundedCornerShape(20.dp))
                )
                // The name comes from the shared string resources rather than a literal, so it
                // matches the launcher label wherever that resource is used.
                Text(
                    stringResource(Res.string.app_name),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = AppColors.textPrimary
                )
                // The version code sits in full-width parentheses after the version name, matching
                // the Chinese text around it.
                Text(
                    "版本 ${appInfo.getVersionName()}（${Platform.getVersionCode()}）",
                    style = MaterialTheme.typography.bodyMedium,
                    color = AppColors.textSecondary
                )
            }
        }
    }
}
