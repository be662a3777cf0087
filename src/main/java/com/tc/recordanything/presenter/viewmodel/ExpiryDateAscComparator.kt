/*
 * Orders items by expiration_date ascending with null dates first; selectDate sorts with it.
 */
package com.tc.recordanything.presenter.viewmodel

import product.Item

/**
 * 正序过期时间比较器（用于日期筛选）
 */
class ExpiryDateAscComparator : Comparator<Item> {
    override fun compare(a: Item, b: Item): Int {
        return compareValues(a.expiration_date, b.expiration_date)
    }
}
