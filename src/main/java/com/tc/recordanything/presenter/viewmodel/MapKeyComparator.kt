/*
 * Orders items by the first number of the pair stored for each item id in the given map.
 */
package com.tc.recordanything.presenter.viewmodel

import product.Item

internal class MapKeyComparator(private val map: Map<String, Pair<Int, Int>>) : Comparator<Item> {
    override fun compare(a: Item, b: Item): Int {
        // Items with no entry in the map get key 0, so with a mapped to (3, 1) and b missing, b
        // comes before a.
        val aKey = map[a.item_id]?.first ?: 0
        val bKey = map[b.item_id]?.first ?: 0
        return compareValues(aKey, bKey)
    }
}
