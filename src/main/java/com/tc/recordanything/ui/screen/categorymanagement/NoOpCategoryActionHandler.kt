/*
 * Action handler that accepts any CategoryAction and ignores it. The dragged row's placeholder
 * uses it, so its actions do nothing.
 */
package com.tc.recordanything.ui.screen.categorymanagement

object NoOpCategoryActionHandler : Function1<CategoryAction, Unit> {
    private fun onAction(action: CategoryAction) {
    }

    override fun invoke(p1: CategoryAction) {
        onAction(p1)
    }
}
