package com.tc.recordanything.services.model

// 字段数值类型
enum class FieldValueType {
    /**
     * Tells how a FieldMapping value is treated; TEXT is its default.
     */
    IMAGE,      // 图片类
    TEXT,       // 文本类
    NUMBER,     // 数字类
    DATE,       // 日期类
    CURRENCY,   // 货币类
    UNIT,       // 单位/数量类
    ATTRIBUTE   // 自定义属性
}
