package com.tc.recordanything.ui.screen

/**
 * 获取列表指定位置项内容类型的函数
 * 
 * 功能：
 * - 持有内容类型提供者和项列表
 * - 通过索引从项列表中获取项，并使用内容类型提供者生成内容类型
 * 
 * @param contentTypeProvider 内容类型提供者，用于从项对象生成内容类型
 * @param items 项列表，包含所有需要获取内容类型的项对象
 */
class ItemContentTypeAt(
    private val contentTypeProvider: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * 根据索引获取项的内容类型
     * 
     * @param index 项在列表中的索引位置
     * @return 该索引位置项的内容类型
     */
    override fun invoke(index: Int): Any? {
        // Indexes must stay within items; with NullContentType every item gets null, so all items
        // share one content type.
        return contentTypeProvider(items[index]) // 从项列表中获取对应索引的项，并使用内容类型提供者生成内容类型
    }
}
