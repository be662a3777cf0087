/*
 * Builds the receipt screen state for one order: on creation it loads the order and its line items
 * in the screen-model scope, then looks up each item's record for its name. Success and failure
 * each replace the whole published state, with isLoading false.
 */
package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.util.DateTimeUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 菜品成交单 ViewModel
 */
class DishOrderReceiptViewModel(
    private val orderId: String
) : ScreenModel {

    private val orderRepository = DishOrderRepository()
    private val itemRepository = ItemRepository()

    private val _uiState = MutableStateFlow(
        DishOrderReceiptUiState(isLoading = true)
    )
    /**
     * Read-only view of the state; only this class writes it.
     */
    val uiState: StateFlow<DishOrderReceiptUiState> = _uiState

    init {
        // Loading starts at construction, so observers first see the loading placeholder until the
        // coroutine finishes.
        loadReceipt()
    }

    fun loadReceipt() {
        screenModelScope.launch {
            // Any exception, including a missing order, becomes the error state instead of leaving
            // isLoading true.
            runCatching {
                val order = orderRepository.getOrderById(orderId)
                    ?: error("订单不存在")
                val orderItems = orderRepository.getOrderItemsByOrderId(orderId)
                val lines = orderItems.map { oi ->
                    val item = itemRepository.getItemById(oi.item_id)
                    DishReceiptLine(
                        orderItem = oi,
                        item = item,
                        name = item?.name ?: "未知菜品",
                        quantity = oi.quantity.toInt(),
                        unitPrice = oi.unit_price,
                        subtotal = oi.subtotal
                    )
                }
                DishOrderReceiptUiState(
                    orderId = order.order_id,
                    createdAt = DateTimeUtils.formatDateTime(order.created_at),
                    totalQuantity = order.total_quantity,
                    totalAmount = order.total_amount,
                    items = lines,
                    isLoading = false
                )
            }.onSuccess {
                _uiState.value = it
            }.onFailure { e ->
                _uiState.value = DishOrderReceiptUiState(
                    orderId = orderId,
                    isLoading = false,
                    errorMessage = e.message ?: "加载失败"
                )
            }
        }
    }
}
