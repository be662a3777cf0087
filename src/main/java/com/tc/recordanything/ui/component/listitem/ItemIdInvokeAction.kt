/*
 * Adapts an id-taking click callback into a no-argument action that passes item.item_id.
 */
package com.tc.recordanything.ui.component.listitem

import product.Item

class ItemIdInvokeAction(
    private val onClick: (String) -> Unit,
    private val item: Item
) : () -> Unit {
    override fun invoke() {
        onClick(item.item_id)
    }
}
