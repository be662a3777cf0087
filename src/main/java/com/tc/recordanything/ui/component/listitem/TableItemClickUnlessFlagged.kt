/*
 * Calls onClick with the item when invoked, unless flagged was true when this was built.
 */
package com.tc.recordanything.ui.component.listitem

import product.Item

class TableItemClickUnlessFlagged(
    private val flagged: Boolean,
    private val onClick: (Item) -> Unit,
    private val item: Item
) : () -> Unit {
    override fun invoke() {
        if (!flagged) {
            onClick(item)
        }
    }
}
