/*
 * Captures an item so that a no-argument lambda passes it to onSelect, and invoke and performClick
 * do the same.
 */
package com.tc.recordanything.ui.component.listitem

import product.Item

/**
 * 物品列表项 lambda，以物品本身回调 [onSelect]。
 */
internal class ItemSelectAction(
    private val onSelect: (Item) -> Unit,
    private val item: Item
) : () -> Unit {
    fun performClick() {
        onSelect(item)
    }

    override fun invoke() {
        performClick()
    }
}
