/*
 * Binds an item to onClick so it can run later as a no-argument action.
 */
package com.tc.recordanything.ui.component.listitem

import product.Item

class ItemInvokeAction(
    private val onClick: (Item) -> Unit,
    private val item: Item
) : () -> Unit {
    override fun invoke() {
        onClick(item)
    }
}
