/*
 * Adapts an item-based content-type function to index-based lookup, and index must be valid for
 * items.
 */
package com.tc.recordanything.ui.component.listitem

import product.Item

/**
 * 按索引取出物品，并交给 [contentType] 生成列表项类型。
 */
internal class TableItemListContentType(
    private val contentType: (Item) -> Any?,
    private val items: List<Item>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
