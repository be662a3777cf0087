/*
 * Orders items by expiration_date ascending, nulls first; updateMonthView sorts month lists with
 * it.
 */
package com.tc.recordanything.presenter.viewmodel

import product.Item

/**
 * 排序过期时间比较器
 */
class ExpiryDateSortComparator : Comparator<Item> {
    override fun compare(a: Item, b: Item): Int {
        return compareValues(a.expiration_date, b.expiration_date)
    }
}
