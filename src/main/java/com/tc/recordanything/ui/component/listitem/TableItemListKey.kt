/*
 * Adapts an item-based key function to index-based lookup, and index must be valid for items.
 */
package com.tc.recordanything.ui.component.listitem

import product.Item

/**
 * 按索引取出物品，并交给 [key] 生成列表项 key。
 */
internal class TableItemListKey(
    private val key: (Item) -> Any,
    private val items: List<Item>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
