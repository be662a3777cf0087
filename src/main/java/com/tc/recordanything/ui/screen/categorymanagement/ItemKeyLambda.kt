/*
 * Maps a list index to a key through key(items[index]), so each key follows its item rather than
 * its position. An out-of-range index throws.
 */
package com.tc.recordanything.ui.screen.categorymanagement

import kotlin.jvm.internal.Lambda

class ItemKeyLambda(
    private val key: (ManagementTreeItemViewData) -> Any,
    private val items: List<ManagementTreeItemViewData>
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
