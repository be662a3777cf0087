/*
 * Holds an item-card composable and draws it through renderItemCard, which passes its eight
 * arguments to that composable in the same order.
 */
package com.tc.recordanything.ui.component.listitem

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import product.Item

/**
 * 物品卡片包装器
 * 封装ItemCard的渲染逻辑
 */
class ItemCardWrapper(
    private val itemCard: @Composable (Item, (() -> Unit), (() -> Unit), (() -> Unit), Modifier, Pair<*, *>, Boolean, () -> Unit) -> Unit
) {
    
    @Composable
    fun renderItemCard(
        item: Item,
        onClick: () -> Unit,
        onUse: () -> Unit,
        onDiscard: () -> Unit,
        modifier: Modifier,
        itemUsageStats: Pair<*, *>,
        isDetailsVisible: Boolean,
        addDish: () -> Unit
    ) {
        // Nothing is changed or added here, so how the card looks and responds comes entirely from
        // the held itemCard.
        itemCard(
            item,
            onClick,
            onUse,
            onDiscard,
            modifier,
            itemUsageStats,
            isDetailsVisible,
            addDish
        )
    }
}
