/*
 * Captures an item so that a no-argument call sends only its item_id to the (String) -> Unit
 * callback.
 */
package com.tc.recordanything.ui.component.listitem

import product.Item

/**
 * 物品列表项 lambda，通过 [onClick] 传递物品 ID，而非整个物品对象。
 */
internal class ItemIdClickAction(
    private val onClick: (String) -> Unit,
    private val item: Item
) : () -> Unit {
    fun performClick() {
        onClick(item.item_id)
    }

    override fun invoke() {
        performClick()
    }
}
