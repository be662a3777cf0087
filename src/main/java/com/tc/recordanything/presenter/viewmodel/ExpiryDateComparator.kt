/*
 * Orders items by expiration date using whatever comparator the caller supplies, so that
 * comparator decides direction and where missing dates go.
 */
package com.tc.recordanything.presenter.viewmodel

import product.Item

/**
 * 排序比较器
 */
internal class ExpiryDateComparator(
    private val order: Comparator<Any?>
) : Comparator<Item> {
    override fun compare(a: Item, b: Item): Int {
        // Expiration dates can be null, so the supplied comparator must accept nulls, for example
        // one built with nullsLast.
        return order.compare(a.expiration_date, b.expiration_date)
    }
}
