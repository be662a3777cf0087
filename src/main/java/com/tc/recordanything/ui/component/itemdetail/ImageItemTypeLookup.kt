/*
 * Turns a content-type function over items into a lookup by index; an out-of-range index throws.
 */
package com.tc.recordanything.ui.component.itemdetail

class ImageItemTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
