/*
 * Captures an item with an (Item) -> Unit callback so it can serve as a no-argument lambda that
 * passes that item.
 */
package com.tc.recordanything.ui.component.listitem

import product.Item

/**
 * 物品列表项点击 lambda，以物品本身回调 [onClick]。
 */
internal class ItemClickAction(
    private val onClick: (Item) -> Unit,
    private val item: Item
) : () -> Unit {
    fun performClick() {
        onClick(item)
    }

    override fun invoke() {
        performClick()
    }
}
