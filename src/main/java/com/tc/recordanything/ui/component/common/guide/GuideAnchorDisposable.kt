/*
 * Removes one anchor from GuideState by its id when Compose disposes the effect that returns this
 * handle.
 */
package com.tc.recordanything.ui.component.common.guide

import androidx.compose.runtime.DisposableEffectResult

/**
 * 锚点的清理句柄，在销毁时从状态中移除该锚点。
 */
private class GuideAnchorDisposable(
    private val state: GuideState,
    private val id: String
) : DisposableEffectResult {
    override fun dispose() {
        state.removeAnchor(id)
    }
}
