/*
 * An item function that returns null for every item.
 */
package com.tc.recordanything.ui.component.listitem

import product.Item

internal object TableItemListNullKey : (Item) -> Any? {
    override fun invoke(item: Item): Any? = null
}
