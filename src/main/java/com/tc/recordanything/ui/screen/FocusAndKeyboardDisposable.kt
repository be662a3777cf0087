/*
 * Undoes text input state when the disposable effect is disposed, by clearing focus and then
 * hiding the software keyboard.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

private class FocusAndKeyboardDisposable(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?
) : DisposableEffectResult {
    override fun dispose() {
        // With force set, focus is cleared even if the focused node would refuse to release it.
        focusManager.clearFocus(force = true)
        // When no keyboard controller is available, only focus is cleared.
        keyboardController?.hide()
    }
}
