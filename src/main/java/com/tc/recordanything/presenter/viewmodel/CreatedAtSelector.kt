/*
 * Provides the created_at field of a category node's data as a sort key, for use with compareBy.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.datamodel.model.CategoryNode

internal object CreatedAtSelector { 
    val createdAtKey: (CategoryNode) -> Comparable<*>? = { it.data.created_at } 
}
