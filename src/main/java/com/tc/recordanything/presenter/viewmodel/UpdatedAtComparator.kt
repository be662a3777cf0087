/*
 * Orders items by last update time, earliest first, using the natural order of updated_at.
 */
package com.tc.recordanything.presenter.viewmodel

import product.Item

internal class UpdatedAtComparator : Comparator<Item> {
    override fun compare(a: Item, b: Item): Int = compareValues(a.updated_at, b.updated_at)
}
