/*
 * Wraps the view model's created-after handler as a Function1 callback and passes the nullable
 * value through unchanged.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemListViewModel

internal class OnCreatedAfterChangeFunction(
    private val receiver: ItemListViewModel
) : Function1<Long?, Unit> {
    override fun invoke(p1: Long?) {
        receiver.onCreatedAfterSelected(p1)
    }
}
