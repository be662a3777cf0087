/*
 * Orders items by purchase date from earliest to latest.
 */
package com.tc.recordanything.presenter.viewmodel

import product.Item

internal class PurchaseDateComparator : Comparator<Item> {
    /**
     * A missing purchase date counts as 0, so undated items sort before all dated ones.
     */
    override fun compare(a: Item, b: Item): Int = compareValues(a.purchase_date ?: 0L, b.purchase_date ?: 0L)
}
