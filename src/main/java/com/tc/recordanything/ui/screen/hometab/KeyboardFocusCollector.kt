/*
 * Collects Boolean flow values and, on each true, hides the software keyboard and clears focus;
 * false values are ignored.
 */
package com.tc.recordanything.ui.screen.hometab

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.flow.FlowCollector

/**
 * 键盘控制与焦点收集器。
 *
 * 收到 true 时隐藏软键盘并清除当前焦点。
 */
class KeyboardFocusCollector(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager
) : FlowCollector<Boolean> {

    /**
     * 隐藏键盘并清除焦点。
     *
     * - [visible] 为 true：隐藏键盘并清除焦点。
     * - [visible] 为 false：不执行任何操作。
     */
    suspend fun hideKeyboardAndClearFocus(visible: Boolean) {
        if (visible) {
            // The controller may be null, in which case only focus is cleared.
            keyboardController?.hide()
            focusManager.clearFocus()
        }
    }

    /**
     * 将收到的值转发给 [hideKeyboardAndClearFocus]。
     */
    override suspend fun emit(value: Boolean) {
        // Duplicates are not filtered, so every true value triggers the hide and clear again.
        hideKeyboardAndClearFocus(value)
    }
}
