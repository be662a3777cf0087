/*
 * Draws a small rounded, tinted label that shows an item name. It picks one of five pale
 * background colors and a matching dark text color by index, so neighbouring cards can be told
 * apart. Two top-level composable values are also defined here; each takes two arguments and draws
 * nothing.
 */
package com.tc.recordanything.ui.component.common.time

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val cellContent: @Composable (Any?, Any?) -> Unit = { _, _ -> }

val cellContentAlt: @Composable (Any?, Any?) -> Unit = { _, _ -> }

/**
 * 紧凑型使用物品卡片。
 * @param itemName 物品名称
 * @param quantity 使用数量
 * @param unit 数量单位
 * @param index 索引，用于选择颜色
 * @param modifier 修饰符
 */
@Composable
fun CompactUsageItemCard(
    itemName: String,
    quantity: Double,
    unit: String?,
    index: Int,
    modifier: Modifier = Modifier
) {
    // 定义5种中低淡度的填充色
    val backgroundColors = listOf(
        Color(0xFFE8F5E8), 
        Color(0xFFFFF3E0), 
        Color(0xFFF3E5F5), 
        Color(0xFFE0F2F1), 
        Color(0xFFFFEBEE)  
    )
    // 定义5种与填充色对应的深色字体颜色
    val textColors = listOf(
        Color(0xFF2E7D32), 
        Color(0xFFEF6C00), 
        Color(0xFF7B1FA2), 
        Color(0xFF00695C), 
        Color(0xFFC62828)  
    )

    // Both lists have five entries, so one remainder picks a matching background and text pair.
    // For example, index 7 gives 7 % 5 = 2, the third pair. Index must be non-negative, because a
    // negative remainder would fall outside the list.
    val backgroundColor = backgroundColors[index % backgroundColors.size]
    val textColor = textColors[index % textColors.size]

    // Background is applied before padding, so the tint also fills the 3dp by 2dp inset around the
    // text.
    Box(
        modifier = modifier
            .background(backgroundColor, RoundedCornerShape(8.dp))
            .fillMaxWidth()
            .padding(horizontal = 3.dp, vertical = 2.dp), 
        contentAlignment = Alignment.Center
    ) {
        // One line with no soft wrap and an ellipsis, so a long name is cut short at the card edge
        // instead of growing its height.
        Text(
            text = itemName,
            color = textColor,
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = 8.sp,
                fontWeight = FontWeight.Medium
            ),
            maxLines = 1, 
            overflow = TextOverflow.Ellipsis,
            softWrap = false
        )
    }
}
