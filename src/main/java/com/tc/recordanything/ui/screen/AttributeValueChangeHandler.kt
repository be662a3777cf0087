package com.tc.recordanything.ui.screen

import product.ItemAttribute

/**
 * 创建属性值变化处理器
 */
internal fun ItemAttribute.createValueChangeHandler(onAttributeValueChange: (String, String) -> Unit): (String) -> Unit = { newValue ->
    onAttributeValueChange(attribute_id, newValue)
}
