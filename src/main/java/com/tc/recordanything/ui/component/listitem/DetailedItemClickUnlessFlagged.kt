/*
 * Wraps a click so onClick gets the item only when flagged was false at construction.
 */
package com.tc.recordanything.ui.component.listitem

import product.Item

class DetailedItemClickUnlessFlagged(
    private val flagged: Boolean,
    private val onClick: (Item) -> Unit,
    private val item: Item
) : () -> Unit {
    override fun invoke() {
        if (!flagged) onClick(item)
    }
}
