/*
 * Wraps the category table queries for reads, inserts, updates, cascading deletes, moves and
 * reordering, and runs the suspend writes on the IO dispatcher. After a write completes, each
 * writing method calls CategoryDataManager.instance.refresh(). buildIndexes groups rows by owner
 * type and builds a forest, breadcrumb map and id-to-node map for each group. deleteCascade relies
 * on findSubtreeIds to list a subtree deepest first. moveCategory checks source existence, cycles,
 * the level limit and sibling names before it writes the rows from CategoryMoveManager in one
 * transaction.
 */
package com.tc.recordanything.presenter.viewmodel

import database.DatabaseProvider
import com.tc.recordanything.datamodel.model.CategoryNode
import com.tc.recordanything.datamodel.model.buildBreadcrumbMap
import com.tc.recordanything.datamodel.model.buildCategoryForest
import com.tc.recordanything.datamodel.model.buildIdToNode
import com.tc.recordanything.ui.component.common.categorydialog.CategoryTreeUtils
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import product.ItemCategory
import product.Item_categoryQueries

/**
 * 分类仓库 - 管理分类的增删改查
 */
class CategoryRepository {
    /**
     * Fetched once when the repository is built, so every method shares this queries object.
     */
    private val queries: Item_categoryQueries = DatabaseProvider.getDatabase().item_categoryQueries

    /**
     * 获取所有分类
     */
    fun getAllCategories(): List<ItemCategory> {
        // Runs on the caller's thread, unlike the suspend methods, which switch to Dispatchers.IO.
        return queries.getAllItemCategories().executeAsList()
    }

    /**
     * 插入分类
     */
    suspend fun insert(category: ItemCategory) = withContext(Dispatchers.IO) {
        // Arguments are positional, so their order must match the insertItemCategory signature,
        // with category_id first.
        queries.insertItemCategory(
            category.category_id,
            category.category_icon,
            category.name,
            category.parent_id,
            category.level,
            category.category_owner_type,
            category.created_at,
            category.updated_at,
            category.sort_order
        )
        CategoryDataManager.instance.refresh()
    }

    /**
     * 更新分类
     */
    suspend fun update(category: ItemCategory) = withContext(Dispatchers.IO) {
        // category_id goes last as the row key; created_at is not passed, so the update leaves it
        // as stored.
        queries.updateItemCategory(
            category.category_icon,
            category.name,
            category.parent_id,
            category.level,
            category.category_owner_type,
            category.updated_at,
            category.sort_order,
            category.category_id
        )
        CategoryDataManager.instance.refresh()
    }

    /**
     * 删除分类（级联删除子分类）
     */
    suspend fun deleteCascade(ownerType: Long, rootId: String) = withContext(Dispatchers.IO) {
        // Reading the rows and deleting them in one transaction means the subtree is computed from
        // the same data that is deleted.
        queries.transaction {
            val allCategories = queries.getAllItemCategories().executeAsList()
            // When rootId is not a category of ownerType, the list is empty and nothing is
            // deleted, but refresh still runs.
            val idsToDelete = findSubtreeIds(allCategories, ownerType, rootId)
            idsToDelete.forEach { queries.deleteItemCategory(it) }
        }
        CategoryDataManager.instance.refresh()
    }

    // ==================== 树和索引构建 ====================

    /**
     * 分类索引结构体 - 用 Map 按 categoryOwnerType 分组
     */
    data class CategoryIndexes(
        val trees: Map<Long, List<CategoryNode>>,
        val breadcrumbs: Map<Long, Map<String, String>>,
        val idToNode: Map<Long, Map<String, CategoryNode>>
    )

    /**
     * 一次性构建所有索引（树、面包屑、ID映射）
     */
    fun buildIndexes(categories: List<ItemCategory>): CategoryIndexes {
        /**
         * With rows of owner types 1 and 2, each of the three maps gets the keys 1 and 2; an owner
         * type with no rows gets no key.
         */
        val groupedByOwner = categories.groupBy { it.category_owner_type }
        val trees = groupedByOwner.mapValues { (_, categoryList) ->
            buildCategoryForest(categoryList)
        }
        /**
         * Breadcrumbs and idToNode are derived from the same per-owner forest, so all three maps
         * share the same keys.
         */
        val breadcrumbs = trees.mapValues { (_, nodeList) ->
            buildBreadcrumbMap(nodeList)
        }
        val idToNode = trees.mapValues { (_, nodeList) ->
            buildIdToNode(nodeList)
        }
        return CategoryIndexes(trees, breadcrumbs, idToNode)
    }

    // ==================== 查找和辅助 ====================

    /**
     * 获取分类名称（带 IO 线程保护）
     */
    suspend fun getCategoryName(categoryId: String): String? = withContext(Dispatchers.IO) {
        try {
            // A missing row yields null, and a query exception is logged and also yields null, so
            // callers cannot tell the two apart.
            queries.getItemCategoryById(categoryId).executeAsOneOrNull()?.name
        } catch (e: Exception) {
            LogUtil.logger.e("ItemRepository", "Error fetching category name: ${e.message}", e)
            null
        }
    }

    /**
     * 查找子树中所有ID（用于删除）
     */
    fun findSubtreeIds(
        categories: List<ItemCategory>,
        ownerType: Long,
        rootId: String
    ): List<String> {
        val filteredList = categories.filter { it.category_owner_type == ownerType }

        // Parent ids are trimmed and a null parent groups under the empty string, so lookups by an
        // exact category_id still match padded parent ids.
        val childrenMap = filteredList
            .groupBy { it.parent_id?.trim().orEmpty() }

        val idToCategory = filteredList.associateBy { it.category_id }
        // The root must belong to ownerType; otherwise no ids are returned.
        if (!idToCategory.containsKey(rootId)) return emptyList()

        val result = mutableListOf<Pair<String, Int>>() // ID 和层级

        fun dfs(id: String, level: Int) {
            result.add(id to level)
            childrenMap[id].orEmpty().forEach { child ->
                dfs(child.category_id, level + 1)
            }
        }

        // For root A with child B and grandchild C, the levels are A=0, B=1, C=2, and the sorted
        // result is C, B, A.
        dfs(rootId, 0)

        // 按层级从深到浅排序,确保子分类在父分类之前删除
        return result
            .sortedByDescending { it.second }
            .map { it.first }
    }

    /**
     * 移动分类
     */
    suspend fun moveCategory(
        sourceCategoryId: String,
        targetParentId: String?,
        ownerType: Long
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            LogUtil.logger.d(
                "CategoryRepository",
                "开始移动分类: $sourceCategoryId -> $targetParentId, ownerType=$ownerType"
            )
            val allCategories = queries.getAllItemCategories().executeAsList()
            // The source is searched across all owner types, but the node lookup below uses only
            // ownerType's forest, so a source owned by another type returns false.
            val sourceCategory = allCategories.find { it.category_id == sourceCategoryId }
            // targetCategory is used only in the completion log message.
            val targetCategory = targetParentId?.let { parentId ->
                allCategories.find { it.category_id == parentId }
            }
            if (sourceCategory == null) {
                LogUtil.logger.e("CategoryRepository", "源分类不存在: $sourceCategoryId")
                return@withContext false
            }

            val forest = buildCategoryForest(allCategories.filter { it.category_owner_type == ownerType })
            val idToNode = buildIdToNode(forest)
            val sourceNode = idToNode[sourceCategoryId] ?: return@withContext false
            // Moving a category under itself is rejected.
            if (targetParentId == sourceCategoryId) return@withContext false
            val targetNode = targetParentId?.let { idToNode[it] }

            // The cycle check runs only when a target node exists; a move to the root has nothing
            // to check.
            if (targetNode != null && CategoryTreeUtils.wouldCreateCycle(sourceNode, targetNode, forest)) {
                LogUtil.logger.e("CategoryRepository", "检测到循环依赖: 不能移动到自己的子分类")
                return@withContext false
            }

            // The new level is logged, and the flag rejects the move when the limit is exceeded.
            val (newLevel, isWithinLimit) = CategoryTreeUtils.calculateLevelAfterMove(sourceNode, targetNode)
            if (!isWithinLimit) {
                LogUtil.logger.e("CategoryRepository", "移动后层级超过限制: 源节点新层级=$newLevel")
                return@withContext false
            }

            // 目标位置下除自身外的同级分类
            val siblings = if (targetParentId == null) {
                // With no target parent, the root nodes of this owner's forest are the siblings.
                forest.filter { it.data.category_id != sourceCategoryId }
            } else {
                targetNode?.children?.filter { it.data.category_id != sourceCategoryId } ?: emptyList()
            }
            // Names are compared exactly, so two categories whose names differ only in case may
            // share a parent.
            if (siblings.any { it.data.name == sourceCategory.name }) {
                LogUtil.logger.e("CategoryRepository", "目标位置已存在同名分类: ${sourceCategory.name}")
                return@withContext false
            }

            // All categories, not just this owner's, go to the move calculation, and every
            // returned row is written in one transaction.
            val updatedCategories = CategoryMoveManager.calculateMoveUpdates(sourceNode, targetNode, allCategories)
            DatabaseProvider.getDatabase().transaction {
                updatedCategories.forEach { category ->
                    queries.updateItemCategory(
                        category.category_icon,
                        category.name,
                        category.parent_id,
                        category.level,
                        category.category_owner_type,
                        category.updated_at,
                        category.sort_order,
                        category.category_id
                    )
                }
            }

            LogUtil.logger.d(
                "CategoryRepository",
                "分类移动完成: ${sourceCategory.name} (Lv.${sourceCategory.level}) -> ${targetCategory?.name ?: "根节点"}, 更新数量=${updatedCategories.size}, 新层级=$newLevel"
            )
            // Refresh runs only after the transaction commits; any exception skips it and returns
            // false.
            CategoryDataManager.instance.refresh()
            true
        } catch (e: Exception) {
            LogUtil.logger.e("CategoryRepository", "移动分类失败: ${e.message}", e)
            false
        }
    }

    /**
     * 批量更新分类的 sort_order
     */
    suspend fun reorderCategories(updates: List<Pair<String, Long>>): Boolean = withContext(Dispatchers.IO) {
        // An empty list returns false without touching the database or refreshing.
        if (updates.isEmpty()) return@withContext false
        
        try {
            LogUtil.logger.d("CategoryRepository", "reorderCategories 开始, 更新数量: ${updates.size}")
            updates.forEach { (id, newSortOrder) ->
                LogUtil.logger.d("CategoryRepository", "  更新: $id -> sortOrder=$newSortOrder")
            }
            
            // All sort orders are written in a single transaction, so either every update is
            // stored or none is.
            DatabaseProvider.getDatabase().transaction {
                updates.forEach { (categoryId, newSortOrder) ->
                    queries.updateItemCategorySortOrder(newSortOrder, categoryId)
                }
            }
            
            LogUtil.logger.d("CategoryRepository", "reorderCategories 事务完成，准备刷新数据")
            
            // 刷新缓存
            withContext(Dispatchers.Main) {
                // Unlike the other write methods, this one switches to Dispatchers.Main before
                // calling refresh.
                CategoryDataManager.instance.refresh()
            }
            
            LogUtil.logger.d("CategoryRepository", "reorderCategories 刷新完成")
            true
        } catch (e: Exception) {
            LogUtil.logger.e("CategoryRepository", "Error reordering categories: ${e.message}", e)
            false
        }
    }
}
