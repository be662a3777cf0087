package com.tc.recordanything.ui.component.listitem

import product.Item

/**
 * One first-level group of the exhibition list (a level-1 category or location) with its
 * second-level subgroups, in display order.
 */
data class ExhibitionGroup(
    val name: String,
    val subGroups: List<ExhibitionSubGroup>
)

/**
 * A second-level subgroup; items keep their input order.
 */
data class ExhibitionSubGroup(
    val name: String,
    val items: List<Item>
)
