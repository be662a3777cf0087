/*
 * Zero-argument callback that does nothing. The dragged placeholder row passes it as its click
 * handler.
 */
package com.tc.recordanything.ui.screen.categorymanagement

object NoOpDismissAction : Function0<Unit> {
    private fun noOp() {}

    override fun invoke() {
        noOp()
    }
}
