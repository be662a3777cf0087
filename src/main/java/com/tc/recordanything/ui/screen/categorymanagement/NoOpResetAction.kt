/*
 * Zero-argument callback that does nothing. The dragged placeholder row passes it as its expand
 * toggle.
 */
package com.tc.recordanything.ui.screen.categorymanagement

object NoOpResetAction : Function0<Unit> {
    private fun noOp() {}

    override fun invoke() {
        noOp()
    }
}
