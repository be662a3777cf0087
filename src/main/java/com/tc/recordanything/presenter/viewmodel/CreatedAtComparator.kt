/*
 * Orders items by creation time, earliest first, using the natural order of created_at.
 */
package com.tc.recordanything.presenter.viewmodel

import product.Item

internal class CreatedAtComparator : Comparator<Item> {
    override fun compare(a: Item, b: Item): Int = compareValues(a.created_at, b.created_at)
}
