package com.tc.recordanything.ui.screen

/**
 * 获取列表指定位置项键值的函数
 * 
 * 功能：
 * - 持有键值提供者和项列表
 * - 通过索引从项列表中获取项，并使用键值提供者生成键值
 * 
 * @param keyProvider 键值提供者，用于从项对象生成键值
 * @param items 项列表，包含所有需要获取键值的项对象
 */
class ItemKeyAt(
    private val keyProvider: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * 根据索引获取项的键值
     * 
     * @param index 项在列表中的索引位置
     * @return 该索引位置项的键值
     */
    override fun invoke(index: Int): Any {
        // An index outside 0 until items.size throws; the list must match the item count given to
        // the lazy list.
        return keyProvider(items[index]) // 从项列表中获取对应索引的项，并使用键值提供者生成键值
    }
}
