/*
 * Forwards a nullable description string to the view model's updateNote, passing null through as
 * is.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class DescriptionChangedHandler(
    private val viewModel: ItemDetailViewModel,
) : (String?) -> Unit {
    override fun invoke(description: String?) {
        viewModel.updateNote(description)
    }
}
