/*
 * Orders items by price from low to high.
 */
package com.tc.recordanything.presenter.viewmodel

import product.Item

internal class PriceComparator : Comparator<Item> {
    /**
     * A missing price counts as 0.0, so unpriced items sort together with free ones.
     */
    override fun compare(a: Item, b: Item): Int = compareValues(a.price ?: 0.0, b.price ?: 0.0)
}
