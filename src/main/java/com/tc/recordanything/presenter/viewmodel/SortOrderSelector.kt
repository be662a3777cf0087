/*
 * Provides the sort_order field of a category node's data as a sort key, for use with compareBy.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.datamodel.model.CategoryNode

internal object SortOrderSelector { 
    val sortKey: (CategoryNode) -> Comparable<*>? = { it.data.sort_order } }
