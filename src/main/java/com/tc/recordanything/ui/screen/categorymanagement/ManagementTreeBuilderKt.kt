/*
 * Flattens a forest of category nodes into the row list of a tree editor, with lookup maps over
 * it. buildSnapshot sorts the roots by sort_order and passes each one to appendNode. appendNode
 * recurses depth-first, adds one row per node, and descends only into nodes whose IDs are in
 * expandedIds. The rows, maps and sibling groups are wrapped in one OrganizeTreeSnapshot, which
 * siblingGroupOf then reads.
 */
package com.tc.recordanything.ui.screen.categorymanagement

import com.tc.recordanything.datamodel.model.CategoryNode

internal fun buildSnapshot(
  roots: List<CategoryNode>,
  expandedIds: Set<String>,
): OrganizeTreeSnapshot {
  val items = mutableListOf<ManagementTreeItemViewData>()
  val itemMap = linkedMapOf<String, ManagementTreeItemViewData>()
  // Keyed by parent ID, with null standing for the root level. It gets an entry for every visited
  // node, including collapsed ones, so their hidden children are listed here even though they are
  // not added as rows.
  val childrenMap = linkedMapOf<String?, List<String>>()
  val sortedRoots = roots.sortedBy { it.data.sort_order }
  childrenMap[null] = sortedRoots.map { it.data.category_id }
  sortedRoots.forEachIndexed { index, root ->
    appendNode(
      items = items,
      expandedIds = expandedIds,
      itemMap = itemMap,
      childrenMap = childrenMap,
      node = root,
      parentId = null,
      depth = 0,
      ancestorIds = emptyList(),
      siblingIndex = index,
      siblingCount = sortedRoots.size,
    )
  }
  val visibleIndexMap = linkedMapOf<String, Int>()
  items.forEach { visibleIndexMap[it.categoryId] = it.visibleIndex }
  val siblingGroups = linkedMapOf<String?, SiblingGroup>()
  childrenMap.forEach { (parentId, ids) -> siblingGroups[parentId] = SiblingGroup(parentId, ids) }
  return OrganizeTreeSnapshot(
    items = items,
    itemMap = itemMap,
    childrenMap = childrenMap,
    visibleIndexMap = visibleIndexMap,
    siblingGroups = siblingGroups,
    expandedIds = expandedIds,
  )
}

internal fun appendNode(
  items: MutableList<ManagementTreeItemViewData>,
  expandedIds: Set<String>,
  itemMap: MutableMap<String, ManagementTreeItemViewData>,
  childrenMap: MutableMap<String?, List<String>>,
  node: CategoryNode,
  parentId: String?,
  depth: Int,
  ancestorIds: List<String>,
  siblingIndex: Int,
  siblingCount: Int,
) {
  val id = node.data.category_id
  val children = node.children.sortedBy { it.data.sort_order }
  val childIds = children.map { it.data.category_id }
  // Path from the root down to and including this node.
  val path = ancestorIds + id
  // Includes the node itself, so subtreeSize is 1 for a leaf. The whole subtree is walked whether
  // or not the node is expanded.
  val descendantIds = collectDescendantIds(node)
  // visibleIndex is items.size before the add, so it equals the row's position: roots A (sort 2)
  // and expanded B (sort 1) with child C give B=0, C=1, A=2.
  val item = ManagementTreeItemViewData(
    categoryId = id,
    parentId = parentId,
    name = node.data.name,
    icon = node.data.category_icon,
    level = node.data.level.toInt(),
    depth = depth,
    sortOrder = node.data.sort_order,
    visibleIndex = items.size,
    siblingIndex = siblingIndex,
    siblingCount = siblingCount,
    path = path,
    ancestorIds = ancestorIds,
    childIds = childIds,
    descendantIds = descendantIds,
    hasChildren = childIds.isNotEmpty(),
    isExpanded = expandedIds.contains(id),
    isRoot = parentId == null,
    isLeaf = childIds.isEmpty(),
    canDrag = true,
    canAcceptChildren = node.data.level < 3L,
    subtreeSize = descendantIds.size,
    sourceNode = node,
  )
  items += item
  itemMap[id] = item
  childrenMap[id] = childIds
  if (item.isExpanded) {
    children.forEachIndexed { index, child ->
      appendNode(
        items = items,
        expandedIds = expandedIds,
        itemMap = itemMap,
        childrenMap = childrenMap,
        node = child,
        parentId = id,
        depth = depth + 1,
        ancestorIds = path,
        siblingIndex = index,
        siblingCount = children.size,
      )
    }
  }
}

internal fun collectDescendantIds(node: CategoryNode): Set<String> {
  val result = linkedSetOf<String>()
  fun walk(current: CategoryNode) {
    result += current.data.category_id
    current.children.sortedBy { it.data.sort_order }.forEach(::walk)
  }
  walk(node)
  return result
}

/**
 * Returns null when the category is not a visible row, such as a child of a collapsed node. Roots
 * map to the null-keyed group.
 */
internal fun OrganizeTreeSnapshot.siblingGroupOf(categoryId: String): SiblingGroup? {
  val item = itemMap[categoryId] ?: return null
  return siblingGroups[item.parentId]
}
