package com.tc.recordanything.ui.component.common.categorydialog

import com.tc.recordanything.datamodel.model.CategoryNode
import com.tc.recordanything.datamodel.model.buildIdToNode
import com.tc.recordanything.datamodel.model.flatten

/** Checks used before moving a category inside its tree (at most [MAX_LEVEL] levels deep). */
object CategoryTreeUtils {
    const val MAX_LEVEL = 3L

    /**
     * True when [target] is [source] itself or one of its descendants in [forest], so putting
     * source under target would detach the subtree into a loop.
     */
    fun wouldCreateCycle(source: CategoryNode, target: CategoryNode, forest: List<CategoryNode>): Boolean {
        // Looks up source in forest so the check walks its current children. It falls back to the
        // passed node when the id is not in forest.
        val current = buildIdToNode(forest)[source.data.category_id] ?: source
        return current.flatten().any { it.data.category_id == target.data.category_id }
    }

    /**
     * The level [source] gets under [target] (1 at the top) and whether its deepest descendant
     * still stays within [MAX_LEVEL].
     */
    fun calculateLevelAfterMove(source: CategoryNode, target: CategoryNode?): Pair<Long, Boolean> {
        val newLevel = (target?.data?.level ?: 0L) + 1
        // Example: target at level 2 and source with one level of children gives new level 3. Then
        // 3 + 1 = 4 > 3, so the result is false.
        return newLevel to (newLevel + depthBelow(source) <= MAX_LEVEL)
    }

    /**
     * 0 for a leaf, plus one for each level of children below.
     */
    private fun depthBelow(node: CategoryNode): Long =
        node.children.maxOfOrNull { depthBelow(it) + 1 } ?: 0L
}
