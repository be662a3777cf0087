/*
 * Maps any index to null, but it still reads items[index], so an out-of-range index throws.
 */
package com.tc.recordanything.ui.screen

internal class ItemsIndexedNullLambda(
    val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
