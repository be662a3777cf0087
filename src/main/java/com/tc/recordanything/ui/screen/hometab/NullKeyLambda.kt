package com.tc.recordanything.ui.screen.hometab

/**
 * 默认的 contentType 计算：对任意条目都返回 null。
 */
object NullKeyLambda : (Any?) -> Any? {
    /**
     * Returning null for every entry puts all items under the same content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
