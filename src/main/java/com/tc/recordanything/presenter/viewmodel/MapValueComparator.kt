/*
 * Orders items by the second number of the pair stored for each item id in the given map.
 */
package com.tc.recordanything.presenter.viewmodel

import product.Item

internal class MapValueComparator(private val map: Map<String, Pair<Int, Int>>) : Comparator<Item> {
    override fun compare(a: Item, b: Item): Int {
        // Items with no entry in the map count as 0, so with a mapped to (1, 5) and b missing, b
        // sorts before a.
        val aValue = map[a.item_id]?.second ?: 0
        val bValue = map[b.item_id]?.second ?: 0
        return compareValues(aValue, bValue)
    }
}
