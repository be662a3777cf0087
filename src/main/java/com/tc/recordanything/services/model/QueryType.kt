/*
 * Lists four query kinds; kotlinx serialization writes each as its constant name.
 */
package com.tc.recordanything.services.model

import kotlinx.serialization.Serializable

@Serializable
enum class QueryType {
    EXPIRE_INFO,   // 查询过期信息
    ITEM_LIST,     // 查询物品列表
    ITEM_POSITION, // 查询物品位置
    LOW_STOCK      // 库存不足
}
