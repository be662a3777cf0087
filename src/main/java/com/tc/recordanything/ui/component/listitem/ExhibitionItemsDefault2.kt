/*
 * Computes a row's key by applying the key function to items[index]; an index outside items
 * throws.
 */
package com.tc.recordanything.ui.component.listitem

import product.Item

/**
 * 按索引取出一行物品并计算其key
 */
class ExhibitionItemsDefault2(
    private val key: (List<Item>) -> Any,
    private val items: List<List<Item>>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
