/*
 * Wraps the generated SQLDelight queries for cart items, orders and order items, and moves each
 * blocking call onto the IO dispatcher so callers can use it from any coroutine. Adding a dish
 * reads and writes the cart inside one transaction: it either raises the quantity of the row with
 * that item id or inserts a new row. Orders and their items are written by separate calls, so the
 * caller decides their order and any grouping. The cart summary is a flow that runs its query
 * again whenever that query is notified of a change.
 */
package com.tc.recordanything.presenter.viewmodel

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOne
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.ItemStatusUtil
import com.tc.recordanything.util.log.LogUtil
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import product.DishOrder
import product.DishOrderItem

class DishOrderRepository {

    /**
     * The query objects are taken from the database once, when the repository is built, and all
     * later calls reuse them.
     */
    private val cartItemQueries = DatabaseProvider.getDatabase().dishCartItemQueries
    private val orderQueries = DatabaseProvider.getDatabase().dishOrderQueries
    private val orderItemQueries = DatabaseProvider.getDatabase().dishOrderItemQueries

    suspend fun addDishToCart(itemId: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val database = DatabaseProvider.getDatabase()
                
                // 在事务中更新购物车，确保原子性
                database.transaction {
                    // 检查购物车中是否已有该商品
                    val existingCartItem = cartItemQueries.getCartItemByItemId(itemId).executeAsOneOrNull()

                    // Example: an existing row with quantity 2 is updated to 3, and its
                    // cart_item_id stays the same.
                    if (existingCartItem != null) {
                        // 如果已存在，增加数量
                        val newQuantity = existingCartItem.quantity + 1
                        cartItemQueries.updateCartItemQuantity(newQuantity, existingCartItem.cart_item_id)
                        LogUtil.d(
                            "DishOrderRepository",
                            "更新购物车数量: ${existingCartItem.cart_item_id} -> $newQuantity"
                        )
                    } else {
                        // 插入新项
                        val newCartItemId = ItemStatusUtil.newRandomId()
                        val now = DateTimeUtils.currentTimeSeconds()
                        cartItemQueries.insertCartItem(
                            cart_item_id = newCartItemId,
                            item_id = itemId,
                            quantity = 1,
                            added_at = now
                        )
                        LogUtil.d("DishOrderRepository", "添加新菜品到购物车: $itemId")
                    }
                }
                // This is reached only when the transaction finishes without throwing.
                true
            } catch (e: Exception) {
                LogUtil.e("DishOrderRepository", "addDishToCart failed", e)
                false
            }
        }
    }

    suspend fun updateCartItemQuantity(cartItemId: String, quantity: Long) = withContext(Dispatchers.IO) {
        cartItemQueries.updateCartItemQuantity(quantity, cartItemId)
    }

    suspend fun deleteCartItem(cartItemId: String) = withContext(Dispatchers.IO) {
        cartItemQueries.deleteCartItem(cartItemId)
    }

    suspend fun clearCart() = withContext(Dispatchers.IO) {
        cartItemQueries.clearCart()
    }

    suspend fun getAllCartItems() = withContext(Dispatchers.IO) {
        cartItemQueries.getAllCartItems().executeAsList()
    }

    /**
     * This is not a suspend function. It returns a flow whose rows are mapped on the Default
     * dispatcher.
     */
    fun observeCartSummary() = cartItemQueries.getCartSummary()
        .asFlow()
        .mapToOne(Dispatchers.Default)

    suspend fun getOrderById(orderId: String) = withContext(Dispatchers.IO) {
        orderQueries.getOrderById(orderId).executeAsOneOrNull()
    }

    suspend fun getOrderItemsByOrderId(orderId: String) = withContext(Dispatchers.IO) {
        orderItemQueries.getOrderItemsByOrderId(orderId).executeAsList()
    }

    /**
     * Only these four fields are copied, and the totals are stored just as the caller computed
     * them.
     */
    suspend fun insertOrder(order: DishOrder) = withContext(Dispatchers.IO) {
        orderQueries.insertOrder(
            order_id = order.order_id,
            total_amount = order.total_amount,
            total_quantity = order.total_quantity,
            created_at = order.created_at
        )
    }

    suspend fun getCartItemById(cartItemId: String) = withContext(Dispatchers.IO) {
        cartItemQueries.getCartItemById(cartItemId).executeAsOneOrNull()
    }

    /**
     * The subtotal is stored as given. It is not recomputed from the quantity and the unit price.
     */
    suspend fun insertOrderItem(orderItem: DishOrderItem) = withContext(Dispatchers.IO) {
        orderItemQueries.insertOrderItem(
            order_item_id = orderItem.order_item_id,
            order_id = orderItem.order_id,
            item_id = orderItem.item_id,
            quantity = orderItem.quantity,
            unit_price = orderItem.unit_price,
            subtotal = orderItem.subtotal
        )
    }

    companion object
}
