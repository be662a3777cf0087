/*
 * Maps a list index to a content type by passing items[index] to contentType. An index outside
 * items throws.
 */
package com.tc.recordanything.ui.screen.categorymanagement

import kotlin.jvm.internal.Lambda

class ItemContentTypeLambda(
    private val contentType: (ManagementTreeItemViewData) -> Any?,
    private val items: List<ManagementTreeItemViewData>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
