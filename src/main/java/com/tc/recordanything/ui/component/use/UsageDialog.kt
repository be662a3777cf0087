package com.tc.recordanything.ui.component.use

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * 滚动时清除焦点
 */
internal suspend fun collectScrollFocus(scrollState: ScrollState, clearAllFocus: () -> Unit) {
    // snapshotFlow emits only when isScrollInProgress changes, so focus is cleared once per scroll
    // start, not on every frame.
    snapshotFlow { scrollState.isScrollInProgress }
        .collectLatest { inProgress ->
            if (inProgress) {
                clearAllFocus()
            }
        }
}
