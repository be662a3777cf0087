package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * 备份-点菜订单表
 */
@Serializable
data class BackupDishOrder(
    val order_id: String,          // 订单ID
    val total_amount: Double,      // 订单总金额
    val total_quantity: Long,      // 订单总数量
    val created_at: Long           // 点菜时间
)
