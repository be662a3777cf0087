/*
 * Ordered child IDs of one parent; a null parentId means the roots.
 */
package com.tc.recordanything.ui.screen.categorymanagement

data class SiblingGroup(
  val parentId: String?,
  val childIds: List<String>,
)
