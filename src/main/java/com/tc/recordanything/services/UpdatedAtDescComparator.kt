/*
 * Sorts Item values newest first by updated_at, for name-search results.
 */
package com.tc.recordanything.services

import product.Item

/**
 * 按更新时间降序排序的比较器
 */
class UpdatedAtDescComparator : Comparator<Item> {
    override fun compare(o1: Item, o2: Item): Int {
        return compareValues(o2.updated_at, o1.updated_at)
    }
}
