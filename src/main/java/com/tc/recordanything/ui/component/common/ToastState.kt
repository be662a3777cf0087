package com.tc.recordanything.ui.component.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Holds the toast a screen shows. [show] may be called from any code (composable or not); the
 * screen's scaffold draws the current toast with [ToastHost] and hides it after its duration.
 */
class ToastState {
    enum class ToastType { SUCCESS, INFO, WARNING, ERROR }

    /** One toast. A plain class, so two equal messages in a row still count as two toasts. */
    class ToastData(
        val message: String,
        val type: ToastType = ToastType.INFO,
        val duration: Long = 2000L,
        val actionLabel: String? = null,
        val onAction: (() -> Unit)? = null,
    )

    /**
     * Compose state, so show and dismiss redraw every ToastHost that reads it. Only one toast
     * exists at a time, and a new one replaces the old.
     */
    var current by mutableStateOf<ToastData?>(null)
        private set

    fun show(
        message: String,
        type: ToastType = ToastType.INFO,
        duration: Long = 2000L,
        actionLabel: String? = null,
        onAction: (() -> Unit)? = null,
    ) {
        // A new instance on every call, so the timer in ToastHost restarts even when the same
        // message is shown twice.
        current = ToastData(message, type, duration, actionLabel, onAction)
    }

    fun dismiss() {
        current = null
    }
}

/** Draws the current toast of [state] near the bottom of the enclosing box. */
@Composable
fun ToastHost(state: ToastState, modifier: Modifier = Modifier) {
    val toast = state.current ?: return
    // Keyed on the toast instance: a replacement cancels this wait and starts one with the new
    // toast's duration.
    LaunchedEffect(toast) {
        delay(toast.duration)
        // Identity check, so a toast shown after this one is never dismissed when this one's time
        // runs out.
        if (state.current === toast) state.dismiss()
    }
    val color = when (toast.type) {
        ToastState.ToastType.SUCCESS -> AppColors.SuccessPalette.dark
        ToastState.ToastType.INFO -> AppColors.slate800
        ToastState.ToastType.WARNING -> AppColors.AccentPalette.dark
        ToastState.ToastType.ERROR -> AppColors.errorRed
    }
    // Fills the parent so the toast can sit bottom centre, 96 dp above the bottom edge and 24 dp
    // in from each side.
    Box(modifier.fillMaxSize().padding(start = 24.dp, end = 24.dp, bottom = 96.dp), contentAlignment = Alignment.BottomCenter) {
        Surface(shape = RoundedCornerShape(12.dp), color = color, shadowElevation = 6.dp) {
            Row(Modifier.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(toast.message, color = Color.White)
                if (toast.actionLabel != null) {
                    // The action runs first, then the toast closes; it closes even when onAction
                    // is null.
                    TextButton(onClick = { toast.onAction?.invoke(); state.dismiss() }) {
                        Text(toast.actionLabel, color = Color.White)
                    }
                }
            }
        }
    }
}
