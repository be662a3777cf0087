/*
 * One visible row of the category tree as built by appendNode. It holds layout data (depth,
 * visibleIndex, sibling position), the ID lists of its path, children and whole subtree, the flags
 * derived from them, and the source node.
 */
package com.tc.recordanything.ui.screen.categorymanagement

import com.tc.recordanything.datamodel.model.CategoryNode

data class ManagementTreeItemViewData(
  val categoryId: String,
  val parentId: String?,
  val name: String,
  val icon: String?,
  val level: Int,
  val depth: Int,
  val sortOrder: Long,
  val visibleIndex: Int,
  val siblingIndex: Int,
  val siblingCount: Int,
  val path: List<String>,
  val ancestorIds: List<String>,
  val childIds: List<String>,
  val descendantIds: Set<String>,
  val hasChildren: Boolean,
  val isExpanded: Boolean,
  val isRoot: Boolean,
  val isLeaf: Boolean,
  val canDrag: Boolean,
  val canAcceptChildren: Boolean,
  val subtreeSize: Int,
  val sourceNode: CategoryNode,
)
