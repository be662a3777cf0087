package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.datamodel.model.CategoryNode
import com.tc.recordanything.util.log.LogUtil

/**
 * 分类筛选管理工具
 * 专门处理分类的递归筛选逻辑，包括递归获取子项IDs和分类匹配
 */
object CategoryFilterManager {

    /**
     * 获取指定分类下所有子分类的IDs

     * @param index 分类索引
     * @param ownerType 所有者类型
     * @param categoryId 分类ID
     * @return 包含分类本身及所有子分类IDs的集合
     */
    fun getSubCategoryIds(
        index: CategoryRepository.CategoryIndexes?,
        ownerType: Long,
        categoryId: String?
    ): Set<String> {
        // A null id yields an empty set rather than a set holding null, so callers that test
        // membership never match anything.
        if (categoryId == null) return emptySet()

        val result = mutableSetOf<String>()
        result.add(categoryId) // 包含分类本身

        LogUtil.logger.debug("CategoryFilterManager", "开始查找分类 $categoryId 的子分类, ownerType=$ownerType")
        // The set already holds categoryId, so if no tree contains that id the result is just the
        // id itself.
        addOwnerSubtree(index, ownerType, result, categoryId)
        LogUtil.logger.debug("CategoryFilterManager", "分类 $categoryId 的子分类IDs: $result")
        return result
    }

    /**
     * 添加指定所有者类型的分类子树IDs

     * @param index 分类索引
     * @param ownerType 所有者类型
     * @param ids 目标IDs集合
     * @param parentId 父分类ID
     */
    private fun addOwnerSubtree(
        index: CategoryRepository.CategoryIndexes?,
        ownerType: Long,
        ids: MutableSet<String>,
        parentId: String?
    ) {
        // A missing index or an ownerType with no trees both give an empty list, which leaves only
        // the seeded id.
        val trees = index?.let { it.trees[ownerType] } ?: emptyList()
        LogUtil.logger.debug("CategoryFilterManager", "分类树数量: ${trees.size}, 查找父ID: $parentId")
        // Each root is searched even after a match; a duplicate id in two trees adds both subtrees
        // to the set.
        trees.forEach { root ->
            collectMatchingSubtree(root, parentId, ids)
        }
    }

    /**
     * 递归收集匹配的子树IDs

     * @param root 根节点
     * @param parentId 父分类ID
     * @param ids 目标IDs集合
     * @return 是否找到匹配的父节点
     */
    fun collectMatchingSubtree(root: CategoryNode, parentId: String?, ids: MutableSet<String>): Boolean {
        // Stops at the first node whose id equals parentId and adds only its descendants, not the
        // node itself, so callers must seed it.
        if (root.data.category_id == parentId) {
            collectDescendantIds(root, ids)
            return true
        }
        // Depth-first search; the true return ends the search of this root as soon as one match is
        // found.
        for (child in root.children) {
            if (collectMatchingSubtree(child, parentId, ids)) return true
        }
        return false
    }

    /**
     * 递归收集所有后代节点IDs

     * @param node 当前节点
     * @param ids 目标IDs集合
     */
    fun collectDescendantIds(node: CategoryNode, ids: MutableSet<String>) {
        // Recursion depth equals tree depth; a cycle in children would never end.
        node.children.forEach {
            ids.add(it.data.category_id)
            collectDescendantIds(it, ids)
        }
    }

    /**
     * 获取指定位置下所有子位置的IDs

     * @param index 分类索引
     * @param positionId 位置ID
     * @return 包含位置本身及所有子位置IDs的集合
     */
    fun getSubPositionIds(index: CategoryRepository.CategoryIndexes?, positionId: String?): Set<String> {
        if (positionId == null) return emptySet()

        val result = mutableSetOf<String>()
        result.add(positionId) // 包含位置本身

        LogUtil.logger.debug("CategoryFilterManager", "开始查找位置 $positionId 的子位置")
        addPositionSubtree(index, result, positionId)
        LogUtil.logger.debug("CategoryFilterManager", "位置 $positionId 的子位置IDs: $result")
        return result
    }

    /**
     * 添加位置子树IDs

     * @param index 分类索引
     * @param ids 目标IDs集合
     * @param parentId 父分类ID
     */
    private fun addPositionSubtree(index: CategoryRepository.CategoryIndexes?, ids: MutableSet<String>, parentId: String?) {
        // Trees under key 4 are searched here regardless of any ownerType.
        val trees = index?.let { it.trees[4L] } ?: emptyList() // 位置分类树
        LogUtil.logger.debug("CategoryFilterManager", "位置树数量: ${trees.size}, 查找父ID: $parentId")
        trees.forEach { root ->
            collectMatchingSubtree(root, parentId, ids)
        }
    }

    /**
     * 获取指定存储方式下所有子存储的IDs

     * @param index 分类索引
     * @param storageId 存储ID
     * @return 包含存储本身及所有子存储IDs的集合
     */
    fun getSubStorageIds(index: CategoryRepository.CategoryIndexes?, storageId: String?): Set<String> {
        if (storageId == null) return emptySet()

        val result = mutableSetOf<String>()
        result.add(storageId) // 包含存储本身

        addStorageSubtree(index, result, storageId)
        LogUtil.logger.debug("CategoryFilterManager", "存储方式 $storageId 的子存储IDs: $result")
        return result
    }

    /**
     * 添加存储子树IDs

     * @param index 分类索引
     * @param ids 目标IDs集合
     * @param parentId 父分类ID
     */
    private fun addStorageSubtree(index: CategoryRepository.CategoryIndexes?, ids: MutableSet<String>, parentId: String?) {
        // Trees under key 5 are searched here; otherwise the same as addPositionSubtree.
        val trees = index?.let { it.trees[5L] } ?: emptyList() // 存储方式分类树
        trees.forEach { root ->
            collectMatchingSubtree(root, parentId, ids)
        }
    }

    /**
     * 检查物品的分类ID是否匹配筛选条件（包含子分类）

     * @param itemCategoryId 物品的分类ID
     * @param filterCategoryId 筛选的分类ID
     * @param index 分类索引
     * @param ownerType 所有者类型
     * @return 是否匹配
     */
    fun matchesCategory(
        itemCategoryId: String?,
        filterCategoryId: String?,
        index: CategoryRepository.CategoryIndexes?,
        ownerType: Long
    ): Boolean {
        // A null filter means no filtering, so every item passes, including items with no
        // category.
        if (filterCategoryId == null) return true // 无筛选条件
        if (itemCategoryId == null) {
            LogUtil.logger.debug("CategoryFilterManager", "物品无分类ID, 不通过")
            return false // 物品无分类，不匹配筛选条件
        }

        LogUtil.logger.debug("CategoryFilterManager", "开始分类匹配: 物品分类=$itemCategoryId, 筛选分类=$filterCategoryId")
        // The subtree is rebuilt on every call; filtering n items walks the trees n times.
        val validCategoryIds = getSubCategoryIds(index, ownerType, filterCategoryId)
        // Example: filter A with child B and grandchild C gives {A, B, C}, so an item in C
        // matches.
        val matches = validCategoryIds.contains(itemCategoryId)
        LogUtil.logger.debug("CategoryFilterManager", "分类匹配结果: $matches (物品分类=$itemCategoryId 在有效分类集合中=$matches)")
        return matches
    }

    /**
     * 检查物品的位置ID是否匹配筛选条件（包含子位置）

     * @param itemPositionId 物品的位置ID
     * @param filterPositionId 筛选的位置ID
     * @param index 分类索引
     * @return 是否匹配
     */
    fun matchesPosition(
        itemPositionId: String?,
        filterPositionId: String?,
        index: CategoryRepository.CategoryIndexes?
    ): Boolean {
        if (filterPositionId == null) return true // 无筛选条件
        // With a filter set, an item without a position is excluded rather than treated as a
        // wildcard.
        if (itemPositionId == null) return false // 物品无位置，不匹配筛选条件

        LogUtil.logger.debug("CategoryFilterManager", "开始位置匹配: 物品位置=$itemPositionId, 筛选位置=$filterPositionId")
        val validPositionIds = getSubPositionIds(index, filterPositionId)
        val matches = validPositionIds.contains(itemPositionId)
        LogUtil.logger.debug("CategoryFilterManager", "位置匹配结果: $matches (物品位置=$itemPositionId 在有效位置集合中=$matches)")
        return matches
    }

    /**
     * 检查物品的存储ID是否匹配筛选条件（包含子存储）

     * @param itemStorageId 物品的存储ID
     * @param filterStorageId 筛选的存储ID
     * @param index 分类索引
     * @return 是否匹配
     */
    fun matchesStorage(
        itemStorageId: String?,
        filterStorageId: String?,
        index: CategoryRepository.CategoryIndexes?
    ): Boolean {
        if (filterStorageId == null) return true // 无筛选条件
        // Same null rules as matchesCategory: no filter passes all, no storage id fails.
        if (itemStorageId == null) return false // 物品无存储，不匹配筛选条件

        val validStorageIds = getSubStorageIds(index, filterStorageId)
        return validStorageIds.contains(itemStorageId)
    }
}
