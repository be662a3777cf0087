package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * 备份-点菜项目购物车表
 */
@Serializable
data class BackupDishCartItem(
    val cart_item_id: String,      // 购物车中的物品条目ID
    val item_id: String,           // 对应Items表中主键 item_id
    val quantity: Long,            // 加购数量
    val added_at: Long             // 加购时间
)
