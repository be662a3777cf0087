/*
 * Result of buildSnapshot: visible rows in display order, plus lookups by category ID, or by
 * parent ID with null for roots.
 */
package com.tc.recordanything.ui.screen.categorymanagement

data class OrganizeTreeSnapshot(
  val items: List<ManagementTreeItemViewData>,
  val itemMap: Map<String, ManagementTreeItemViewData>,
  val childrenMap: Map<String?, List<String>>,
  val visibleIndexMap: Map<String, Int>,
  val siblingGroups: Map<String?, SiblingGroup>,
  val expandedIds: Set<String>,
)
