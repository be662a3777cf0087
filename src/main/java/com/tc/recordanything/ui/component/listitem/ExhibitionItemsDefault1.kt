/*
 * A function object that ignores its argument and always returns null.
 */
package com.tc.recordanything.ui.component.listitem

/**
 * 默认的contentType函数，始终返回 null
 */
object ExhibitionItemsDefault1 : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
