/*
 * Orders items by name alphabetically, ignoring case.
 */
package com.tc.recordanything.presenter.viewmodel

import product.Item

internal class NameComparator : Comparator<Item> {
    /**
     * Names that differ only in case, such as "Apple" and "apple", compare as equal.
     */
    override fun compare(a: Item, b: Item): Int = compareValues(a.name.lowercase(), b.name.lowercase())
}
