/*
 * Collects the cart's total portion count from a flow of Long values and writes each value,
 * converted to Int, into the view model's dish cart count state, logging every update.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.FlowCollector

/**
 * 购物车总份数收集器
 * 实时更新购物车中的物品份数总和
 */
internal class CartCountCollector(
    private val viewModel: ItemListViewModel
) : FlowCollector<Long> {

    /**
     * Each emitted total replaces the previous count; totals are not added together.
     */
    override suspend fun emit(value: Long) {
        emitCount(value)
    }

    private fun emitCount(value: Long) {
        LogUtil.info("Product", "购物车总份数更新: $value 份")
        viewModel.dishCartCount.value = value.toInt()
    }
}
