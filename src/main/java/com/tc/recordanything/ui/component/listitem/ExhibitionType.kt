package com.tc.recordanything.ui.component.listitem

/**
 * 橱窗类型枚举
 */
enum class ExhibitionType {
    /**
     * Location and category are the only two groupings the list supports.
     */
    LOCATION,   // 位置
    CATEGORY    // 分类
}
