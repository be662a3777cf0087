/*
 * Bundles what the item list screen renders: the loading flag, items, current filters, category
 * indexes and which chooser dialogs are open.
 */
package com.tc.recordanything.datamodel.usecase

import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import product.Item

/**
 * isLoading defaults to true, so a freshly built state shows loading until replaced.
 */
data class ItemListUiState(
    val isLoading: Boolean = true,

    // 物品列表（展示用）
    val items: List<Item> = emptyList(),

    // 用户筛选条件（唯一真相）
    val filters: ItemListFilters = ItemListFilters(),

    // 用于 UI 构建分类路径树（这里只“携带”）
    val categoryIndexes: CategoryRepository.CategoryIndexes? = null,

    // 只 UI 用
    val showCategoryChooser: Boolean = false,
    val showLocationChooser: Boolean = false,
    val showStorageChooser : Boolean = false
)
