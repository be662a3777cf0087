/*
 * Collects comparators for ordering Item lists by update time, expiration date or remaining stock,
 * plus a wrapper that breaks ties by most recent update. The primary comparators sort ascending
 * through compareValues, which places null before any value.
 */
package com.tc.recordanything.services

import com.tc.recordanything.util.ProductUnitHelper
import product.Item

/**
 * Holds no state and serves only as a container for the nested comparators.
 */
class ChatService {

    // ----------- 时间排序 -----------
    class UpdatedAtComparator : Comparator<Item> {
        /**
         * Ascending order, so the item updated longest ago comes first.
         */
        override fun compare(a: Item, b: Item) = compareValues(a.updated_at, b.updated_at)
    }

    class UpdatedAtSortComparator : Comparator<Item> {
        override fun compare(a: Item, b: Item) = compareValues(a.updated_at, b.updated_at)
    }

    // ----------- 过期时间排序 -----------
    class ExpirationDateComparator : Comparator<Item> {
        /**
         * The item that expires earliest comes first.
         */
        override fun compare(a: Item, b: Item) = compareValues(a.expiration_date, b.expiration_date)
    }

    // ----------- 剩余库存排序 -----------
    class ItemKeyComparator : Comparator<Item> {
        /**
         * Remaining stock is computed again for each comparison, so sorting n items calls the
         * helper about twice per comparison.
         */
        override fun compare(a: Item, b: Item): Int {
            val remainingA = ProductUnitHelper.calculateRemainingStock(a)
            val remainingB = ProductUnitHelper.calculateRemainingStock(b)
            return compareValues(remainingA, remainingB)
        }
    }

    // =============================================================
    //                     二级排序器
    // =============================================================

    /**
     * 委托型二级排序器：
     * 当首要比较(delegate)结果为 0 时（例如两个商品库存都是 0），
     * 自动按照 最近更新时间(updated_at) 降序排列（最新的在前）。
     */
    class DelegatingTieBreakComparator(
        private val delegate: Comparator<Item>
    ) : Comparator<Item> {
        /**
         * Example: two items with stock 0 and updated_at 5 and 9 compare equal by stock, so the
         * one updated at 9 comes first.
         */
        override fun compare(a: Item, b: Item): Int {
            // 先用主逻辑比较
            val primaryResult = delegate.compare(a, b)

            // 如果主逻辑有差异，直接返回
            if (primaryResult != 0) {
                return primaryResult
            }

            // 如果主逻辑相等，用更新时间降序 (b 与 a 比较)
            // 这样更新时间较晚的商品排在前面
            return compareValues(b.updated_at, a.updated_at)
        }
    }
}
