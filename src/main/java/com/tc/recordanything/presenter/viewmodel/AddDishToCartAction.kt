/*
 * Adds one dish to the order cart through the view model's dish order repository, logs the
 * attempt, and reports the outcome by setting the view model's toast state. Success shows a
 * 1.5-second success toast naming the dish; failure shows a 2-second error toast asking the user
 * to retry.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.ui.component.common.ToastState.ToastData
import com.tc.recordanything.ui.component.common.ToastState.ToastType
import com.tc.recordanything.util.log.LogUtil
import product.Item

/**
 * 添加到点餐的Action
 * 封装添加菜品到点餐的逻辑
 */
internal class AddDishToCartAction(
    private val item: Item,
    private val viewModel: ItemListViewModel
) {
    suspend fun run() {
        LogUtil.info("Product", "开始添加菜品到购物车: ${item.name} (ID: ${item.item_id})")
        
        // The repository reports the outcome as a boolean, and that value alone picks which toast
        // is shown.
        val success = viewModel.dishOrderRepository.addDishToCart(item.item_id)
        if (success) {
            LogUtil.info("Product", "菜品添加成功: ${item.name}")
            // Writing a new value to the toast state replaces any toast that has not been shown
            // yet.
            viewModel._toast.value = ToastData(
                message = "已加入点餐：${item.name}",
                type = ToastType.SUCCESS,
                duration = 1500L
            )
        } else {
            LogUtil.warn("Product", "菜品添加失败: ${item.name}")
            viewModel._toast.value = ToastData(
                message = "加入失败，请重试",
                type = ToastType.ERROR,
                duration = 2000L
            )
        }
    }
}
