/*
 * Pushes the item type id held in a State into the view model's selectItemType when invoked.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.State
import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Effect for item type selection
 */
internal class ItemTypeSelectionEffect(
    private val viewModel: UsageCalendarViewModel,
    private val selectedItemType: State<Long>
) {
    suspend fun invoke(scope: CoroutineScope) {
        // The state is read at invoke time, so the value sent is what it holds then, not at
        // construction.
        val currentType = selectedItemType.value
        viewModel.selectItemType(currentType)
    }
}
