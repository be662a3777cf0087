/*
 * Suspend action that plays one TextHandleMove haptic tick through the held HapticFeedback each
 * time it runs. It does not suspend and launches nothing in the given scope.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.CoroutineScope

private class ReorderHapticFeedback(
    val haptic: HapticFeedback,
    ) : suspend (CoroutineScope) -> Unit {
    private fun performTickFeedback(owner: ReorderHapticFeedback): Unit {
        owner.haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        return Unit
    }

    override suspend fun invoke(scope: CoroutineScope) {
        performTickFeedback(this)
    }
}
