/*
 * Wraps the view model's archived-inclusion setter as a Function1 callback and passes the Boolean
 * straight through.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemListViewModel

internal class OnToggleArchivedFunction(
    private val receiver: ItemListViewModel
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        receiver.setArchivedIncluded(p1)
    }

}
