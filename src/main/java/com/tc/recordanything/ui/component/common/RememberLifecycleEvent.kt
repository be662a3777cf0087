package com.tc.recordanything.ui.component.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.tc.recordanything.util.log.LogUtil

/**
 * The latest lifecycle event of the current lifecycle owner (the screen), starting at ON_ANY until
 * the first event arrives. Each event is logged under [tag].
 */
@Composable
fun rememberLifecycleEvent(tag: String): Lifecycle.Event {
    val owner = LocalLifecycleOwner.current
    // ON_ANY is never delivered as a real event, so it marks that no event has been seen yet.
    var event by remember { mutableStateOf(Lifecycle.Event.ON_ANY) }
    // Keyed on owner: a new owner removes the old observer and registers a fresh one. On
    // registration, the observer receives the events up to the owner's current state.
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, e ->
            LogUtil.debug(tag, "lifecycle: $e")
            event = e
        }
        owner.lifecycle.addObserver(observer)
        // Removed on dispose so the owner stops updating state that has left composition.
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
    return event
}
