/*
 * Looks up category IDs in a prebuilt CategoryRepository.CategoryIndexes by owner type and name.
 * The location and storage helpers are summarizeItems with owner type 4 and 5. A null index gives
 * an empty list or set.
 */
package com.tc.recordanything.presenter.viewmodel

/**
 * 按名称查询分类索引：物品列表的快捷筛选使用一级分类名称，路径筛选使用路径最后一级的名称。
 * 归属类型 0–3 为物品分类，4 为位置，5 为存放方式。
 */
object CategoryIndexHelper {

    /**
     * 指定归属类型的一级分类名称（按树中的顺序）
     */
    fun summarizeTopLevel(indexes: CategoryRepository.CategoryIndexes?, ownerType: Long): List<String> =
        indexes?.trees?.get(ownerType).orEmpty().map { it.data.name }

    /**
     * 名称为 [name] 的分类及其全部子分类的 ID
     */
    fun summarizeItems(indexes: CategoryRepository.CategoryIndexes?, ownerType: Long, name: String): Set<String> {
        val ids = mutableSetOf<String>()
        // Every node whose name matches counts, so two same-named categories under different
        // parents both add their subtrees. A missing index or owner type skips the loop, and the
        // set drops IDs already gathered.
        indexes?.idToNode?.get(ownerType)?.values?.filter { it.data.name == name }?.forEach { node ->
            ids.add(node.data.category_id)
            CategoryFilterManager.collectDescendantIds(node, ids)
        }
        return ids
    }

    /**
     * 名称为 [name] 的位置及其子位置的 ID
     */
    fun getLocationIds(indexes: CategoryRepository.CategoryIndexes?, name: String): Set<String> =
        summarizeItems(indexes, 4L, name)

    /**
     * 名称为 [name] 的存放方式及其子项的 ID
     */
    fun getStorageIds(indexes: CategoryRepository.CategoryIndexes?, name: String): Set<String> =
        summarizeItems(indexes, 5L, name)
}
