/*
 * Returns the child category nodes stored under a given root in the state's category trees, sorted
 * by sort_order and then by created_at.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.datamodel.model.CategoryNode
import com.tc.recordanything.datamodel.usecase.ItemListUiState

/**
 * 获取一级分类，先按 sort_order、再按 created_at 升序排序
 */
internal class Level1CategoriesSorter {
    operator fun invoke(state: ItemListUiState, root: Long): List<CategoryNode> {
        // An empty list comes back when the category indexes are null or the root has no tree.
        val nodes = state.categoryIndexes?.trees?.get(root).orEmpty()
        // With compareBy, nodes with sort_order 1 and 1 and created_at 5 and 3 come out as the
        // node with created_at 3, then 5; a null key sorts first.
        return nodes.sortedWith(
            compareBy(this::sortKey, this::createdAtKey)
        )
    }

    private fun sortKey(node: CategoryNode): Comparable<*>? = node.data.sort_order
    private fun createdAtKey(node: CategoryNode): Comparable<*>? = node.data.created_at
}
