/*
 * Computes the rows to save when a category subtree is moved under a new parent. The moved node
 * and each of its descendants are copied from their ItemCategory data with recomputed levels and
 * one shared update time. The copies are returned in pre-order, parent before children, and
 * nothing is written to storage here.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.datamodel.model.CategoryNode
import com.tc.recordanything.util.log.LogUtil
import com.tc.recordanything.util.DateTimeUtils
import product.ItemCategory

abstract class CategoryMoveManager {

    companion object MoveCalculator {
        fun calculateMoveUpdates(
            sourceNode: CategoryNode,
            targetNode: CategoryNode?,
            allCategories: List<ItemCategory>
        ): List<ItemCategory> {
            val list = mutableListOf<ItemCategory>()
            
            // 当前时间（秒）
            val now = DateTimeUtils.currentTimeSeconds()

            // The moved node sits one level below the target parent, so a target at level 2 gives
            // 3; a null target makes it a root at level 1.
            val targetLevel = (targetNode?.data?.level ?: 0L) + 1
            val originalLevel = sourceNode.data.level
            // This difference only feeds the debug log; levels are reassigned from targetLevel
            // downward, not shifted by it.
            val levelDiff = targetLevel - originalLevel

            // 添加移动的分类及其子分类（递归）
            fun appendMovedCategory(node: CategoryNode, newLevel: Long) {
                // Only the moved root gets a new parent_id, because descendants keep their
                // existing parent links and move along with it.
                if (node == sourceNode) {
                    // 这是根移动节点
                    list.add(node.data.copy(
                        parent_id = targetNode?.data?.category_id,
                        level = newLevel,
                        updated_at = now
                    ))
                } else {
                    // 这是子分类，更新层级和时间
                    list.add(node.data.copy(
                        level = newLevel,
                        updated_at = now
                    ))
                }
                // 递归处理子分类
                node.children.forEach { child ->
                    appendMovedCategory(child, newLevel + 1)
                }
            }
            // Each child gets its parent's new level plus one, so a grandchild of the source ends
            // at targetLevel + 2.
            appendMovedCategory(sourceNode, targetLevel)

            LogUtil.logger.debug("CategoryMoveManager", "计算移动更新: 源=${sourceNode.data.name}, " +
                    "目标父=${targetNode?.data?.name}, " +
                    "更新数量=${list.size}, " +
                    "层级差=$levelDiff")
            return list
        }
    }
}
