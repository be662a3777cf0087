/*
 * Computes a row's content type by applying contentType to items[index]; an index outside items
 * throws.
 */
package com.tc.recordanything.ui.component.listitem

import product.Item

/**
 * 按索引取出一行物品并计算其contentType
 */
class ExhibitionItemsDefault3(
    private val contentType: (List<Item>) -> Any?,
    private val items: List<List<Item>>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
