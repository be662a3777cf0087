/*
 * Turns a two-argument (index, item) key function into an index-only one by looking up the item
 * itself.
 */
package com.tc.recordanything.ui.screen

internal class ItemsIndexedKeyLambda(
    val key: (Int, Any) -> Any,
    val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
