/*
 * Keeps a dish cart screen model that reads cart rows from the order repository, looks up each
 * row's item for its price, and publishes lines with subtotals and totals through a state flow.
 * Every change (quantity up or down, removal, placing an order) runs in the screen model scope and
 * ends with refresh, which rebuilds the whole state from storage instead of patching it. Placing
 * an order writes one order header, then an order item and a usage record per line, all sharing
 * the order id, and then clears the cart. A flag in the state blocks a second order while one is
 * running.
 */
package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.util.ItemStatusUtil
import com.tc.recordanything.util.log.LogUtil
import com.tc.recordanything.util.DateTimeUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import product.DishCartItem
import product.DishOrder
import product.DishOrderItem
import product.UsageRecord

/**
 * 点餐购物车 ViewModel
 *
 * 职责：
 * - 展示购物车中的所有菜品（单价 + 数量 + 小计）
 * - 支持修改数量 / 删除菜品
 * - 下单：将购物车内容写入 DishOrder + DishOrderItem
 */
class DishCartViewModel : ScreenModel {

    /**
     * Both repositories are created and owned by this model, and nothing is passed in from
     * outside.
     */
    private val dishOrderRepository = DishOrderRepository()
    private val itemRepository = ItemRepository()

    /**
     * The model starts in the loading state, so the UI shows loading until the first refresh
     * launched from init replaces the state.
     */
    private val mutableState = MutableStateFlow(DishCartUiState(isLoading = true))
    /**
     * The mutable flow is exposed under its read-only type, so only this class writes the state.
     */
    val uiState: StateFlow<DishCartUiState> = mutableState

    init {
        refresh()
    }

    /**
     * 加载购物车中所有菜品，并关联 Item（价格等）。
     */
    private suspend fun loadCartLines(): List<DishCartLine> {
        // Each cart row costs one item lookup, done one after another.
        val cartItems: List<DishCartItem> = dishOrderRepository.getAllCartItems()
        if (cartItems.isEmpty()) return emptyList()

        val lines = mutableListOf<DishCartLine>()
        for (ci in cartItems) {
            val item = itemRepository.getItemById(ci.item_id)
            // A missing item gives a price of 0.0, so its line is kept rather than dropped; for
            // example, quantity 3 of a missing item adds 3 to the count and 0.0 to the amount.
            val unitPrice = item?.price ?: 0.0
            val quantity = ci.quantity
            // Example: a unit price of 12.5 and a quantity of 2 give a subtotal of 25.0.
            val subtotal = unitPrice * quantity
            lines.add(
                DishCartLine(
                    cartItem = ci,
                    item = item,
                    quantity = quantity,
                    unitPrice = unitPrice,
                    subtotal = subtotal
                )
            )
        }
        return lines
    }

    /**
     * 点击“下单并记录”：
     * - 读取购物车中的所有菜品（含单价）
     * - 为本次点餐生成一个订单 ID（DishOrder.order_id）
     * - 为每一道菜写一条 DishOrderItem 记录
     * - 清空购物车
     * - 通过回调返回新生成的订单 ID，以便调用方跳转到订单详情页
     */
    fun placeOrder(
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // 防止重复点击
        if (uiState.value.isPlacingOrder) {
            return
        }
        // The flag is set before the coroutine starts, so a repeat call that arrives after this
        // returns stops at the check above.
        mutableState.value = mutableState.value.copy(isPlacingOrder = true)
        
        screenModelScope.launch {
            try {
                // 读取当前购物车内容（包含单价和小计）
                val lines = loadCartLines()
                // An empty cart is rejected after the in-progress flag is set, and the finally
                // block resets it; onError runs and no order id is created.
                if (lines.isEmpty()) {
                    onError("点餐列表为空")
                    return@launch
                }

                // The order id links the header, the order items and the usage records, while each
                // row also gets its own random id.
                val orderId = ItemStatusUtil.newRandomId()
                // Totals come from the freshly loaded lines rather than from uiState, so they
                // match the rows written below; lines of 25.0 and 8.0 with quantities 2 and 1 give
                // 33.0 and 3.
                val totalAmount = lines.sumOf { it.subtotal }
                val totalCount = lines.sumOf { it.quantity }
                val now = DateTimeUtils.currentTimeSeconds()

                // 写入点餐订单主表
                dishOrderRepository.insertOrder(
                    DishOrder(
                        id = 0L,
                        order_id = orderId,
                        total_amount = totalAmount,
                        total_quantity = totalCount,
                        created_at = now
                    )
                )

                // 写入点餐订单子表并创建使用记录
                for (line in lines) {
                    // Rows are written one at a time, so if an insert throws partway, the rows
                    // already written stay, the cart is not cleared and onError is called.
                    dishOrderRepository.insertOrderItem(
                        DishOrderItem(
                            0L,
                            ItemStatusUtil.newRandomId(),
                            orderId,
                            line.cartItem.item_id,
                            line.quantity,
                            line.unitPrice,
                            line.subtotal
                        )
                    )

                    // 自动创建使用记录（点餐下单时自动记录使用）
                    itemRepository.insertUsageRecord(
                        UsageRecord(
                            0L,
                            ItemStatusUtil.newRandomId(),
                            line.cartItem.item_id,
                            line.quantity.toDouble(),
                            "份",
                            "USAGE_EVENT",
                            "{\"orderId\":\"$orderId\"}",
                            now,
                            null,
                            orderId,
                            now,
                            now,
                            0L,
                            null
                        )
                    )
                    // One debug entry is logged per line, after that line's usage record is
                    // written.
                    LogUtil.debug("DishCartViewModel", "创建使用记录，订单ID: $orderId, 物品ID: ${line.cartItem.item_id}")
                }

                // 清空购物车
                dishOrderRepository.clearCart()

                // 更新 UI 状态
                refresh()

                // 通过回调返回新生成的订单 ID，便于调用方做页面跳转等后续处理
                onSuccess(orderId)
            } catch (e: Exception) {
                // Any exception from loading or writing ends here, and onSuccess is not called.
                LogUtil.error("DishCartViewModel", "placeOrder error", e)
                onError("下单失败：${e.message}")
            } finally {
                // The flag is reset on every exit path, including the empty-cart return.
                mutableState.value = mutableState.value.copy(isPlacingOrder = false)
            }
        }
    }

    /**
     * 增加菜品数量
     */
    fun increaseQuantity(cartItemId: String) {
        screenModelScope.launch {
            // A cart id that is no longer found makes this call do nothing, not even a refresh.
            val cartItem = dishOrderRepository.getCartItemById(cartItemId) ?: return@launch
            // There is no upper limit on the quantity.
            val newQuantity = cartItem.quantity + 1
            dishOrderRepository.updateCartItemQuantity(cartItemId, newQuantity)
            refresh()
        }
    }

    /**
     * 减少菜品数量（数量为 1 时直接删除）
     */
    fun decreaseQuantity(cartItemId: String) {
        screenModelScope.launch {
            val cartItem = dishOrderRepository.getCartItemById(cartItemId) ?: return@launch
            val newQuantity = cartItem.quantity - 1
            // The test uses the old quantity: at 1 or less the row is deleted, and at 3 it becomes
            // 2.
            if (cartItem.quantity <= 1) {
                // 原来就是 1，再减相当于删除
                dishOrderRepository.deleteCartItem(cartItemId)
            } else {
                dishOrderRepository.updateCartItemQuantity(cartItemId, newQuantity)
            }
            refresh()
        }
    }

    /**
     * 从购物车中删除某道菜品
     */
    fun removeItem(cartItemId: String) {
        screenModelScope.launch {
            dishOrderRepository.deleteCartItem(cartItemId)
            refresh()
        }
    }

    /**
     * 手动刷新购物车数据
     */
    fun refresh() {
        screenModelScope.launch {
            // A failed load replaces the state with empty lines, zero totals and an error message,
            // so the previously shown lines are not kept.
            runCatching { loadCartLines() }
                .onSuccess { lines ->
                    val totalQuantity = lines.sumOf { it.quantity }
                    val totalAmount = lines.sumOf { it.subtotal }

                    // The whole state object is replaced, so any field not passed here takes its
                    // default in DishCartUiState.
                    mutableState.value = DishCartUiState(
                        isLoading = false,
                        lines = lines,
                        totalQuantity = totalQuantity,
                        totalAmount = totalAmount
                    )

                    LogUtil.debug(
                        "DishCartViewModel",
                        "Cart loaded: totalQty=$totalQuantity, totalAmount=$totalAmount"
                    )
                }
                .onFailure { e ->
                    LogUtil.error("DishCartViewModel", "loadCartLines error", e)
                    mutableState.value = DishCartUiState(
                        isLoading = false,
                        lines = emptyList(),
                        totalQuantity = 0,
                        totalAmount = 0.0,
                        errorMessage = "加载点餐列表失败：${e.message}"
                    )
                }
        }
    }

    /**
     * This only delegates to the parent implementation.
     */
    override fun onDispose() {
        super.onDispose()
    }

    companion object
}
