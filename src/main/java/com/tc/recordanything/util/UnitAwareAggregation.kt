package com.tc.recordanything.util

/**
 * 单位感知聚合视图
 *
 * 封装各单位组条目：
 * - isSingleUnit：从条目数量推导
 */
data class UnitAwareAggregation(val entries: List<UnitGroupEntry>) {

    /** 是否为单一单位（单位组数量=1） */
    val isSingleUnit: Boolean get() = entries.size == 1

    /** 首个单位组（单一单位时为唯一单位组） */
    val firstEntry: UnitGroupEntry get() = entries.first()
}
