package com.tc.recordanything.ui.component.common

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.resources.Res
import app.resources.topbarBackIcon
import org.jetbrains.compose.resources.painterResource

/**
 * Screen frame: a top bar below the status bar with [title], an optional back icon and [actions],
 * and a toast shown over the content. [onBack] (or [onBackPress]) runs on the back icon and on the
 * system back gesture; without either, back is left to the navigator. [content] gets the inner
 * padding and the screen's [ToastState].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SafeTopScaffold(
    title: String,
    onBack: (() -> Unit)? = null,
    onBackPress: (() -> Unit)? = null,
    showBackIcon: Boolean = true,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable (PaddingValues, ToastState) -> Unit,
) {
    // onBack wins when both are given. onBackPress is used only when onBack is null.
    val back = onBack ?: onBackPress
    // Remembered, so one ToastState survives recomposition and is shared by the content and the
    // host.
    val toastState = remember { ToastState() }
    // Disabled when there is no callback, so the system back gesture falls through to the
    // navigator instead of being swallowed.
    BackHandler(enabled = back != null) { back?.invoke() }
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(title, fontWeight = FontWeight.SemiBold, color = AppColors.textPrimary) },
                navigationIcon = {
                    if (showBackIcon && back != null) {
                        // Shown only when showBackIcon is true. With it false, the back gesture
                        // still calls back through the BackHandler above.
                        IconButton(onClick = back) {
                            Icon(painterResource(Res.drawable.topbarBackIcon), "返回", Modifier.size(24.dp), tint = AppColors.textPrimary)
                        }
                    }
                },
                actions = actions,
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = AppColors.background),
            )
        },
        containerColor = AppColors.background,
    ) { padding ->
        Box {
            // ToastHost comes after the content in the same Box, so it draws on top of it.
            content(padding, toastState)
            ToastHost(toastState)
        }
    }
}
