package com.tc.recordanything.datamodel.model

import product.ItemCategory

/**
 * CategoryNode：分類樹節點，封裝 ItemCategory 和子節點列表
 */
data class CategoryNode(
    val data: ItemCategory,
    val children: List<CategoryNode> = emptyList()
)
