package com.tc.recordanything.ui.screen

import product.ItemAttribute

/**
 * 创建属性点击处理器
 */
internal fun ItemAttribute.createAttributeClickHandler(onAttributeClick: (String) -> Unit): () -> Unit = {
    onAttributeClick(attribute_id)
}
