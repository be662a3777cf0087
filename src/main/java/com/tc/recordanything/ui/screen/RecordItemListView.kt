/*
 * Starts the item list view model first, then records a usage event under the item_list_view key.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemListViewModel
import com.tc.recordanything.services.UsageStatsManager

@Suppress("UNUSED")
internal fun RecordItemListView(vm: ItemListViewModel) {
    vm.start()
    UsageStatsManager.record("item_list_view")
}
