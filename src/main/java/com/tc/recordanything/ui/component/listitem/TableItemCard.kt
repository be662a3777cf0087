/*
 * Renders an item as a compact table row on the same SwipeActionCard as the detailed card, reusing
 * itemSwipeActions, pathOf, expiryText and usageText. The row splits its width 1 : 0.5 : 0.5, so
 * the name column gets half and stock and expiry get a quarter each. Outside the dish tab, a grey
 * 删除 button is prepended to the shared actions.
 */
package com.tc.recordanything.ui.component.listitem

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.Drawables
import com.tc.recordanything.datamodel.usecase.ItemImageDisplayMode
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.util.ProductUnitHelper
import product.Item

/**
 * Table row card without photo: name with location, remaining stock and days to expiry in columns.
 * Swiping left shows 删除 / 丢弃 / 使用 (点餐 on the dish tab). [imageDisplayMode] is not used, the
 * row has no image.
 */
@Composable
fun TableItemCard(
    item: Item,
    usageCount: Pair<Int, Int>,
    categoryIndexes: CategoryRepository.CategoryIndexes,
    onItemClick: () -> Unit,
    onDelete: () -> Unit,
    onUseClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
    guideState: GuideState,
    registerGuide: Boolean,
    isDishTab: Boolean,
    onAddDish: ((Item) -> Unit)?,
    imageDisplayMode: ItemImageDisplayMode,
) {
    // As in the detailed card, onLongClick serves as the 丢弃 button's action.
    val actions = itemSwipeActions(item, isDishTab, onUseClick, onLongClick, onAddDish)
    // Prepending gives 删除, 丢弃, 使用 from left to right. With the buttons right-aligned, 使用 is
    // uncovered first and 删除 only at a full swipe, and maxDrag grows to three buttons, 180dp.
    SwipeActionCard(
        debugName = item.name,
        actions = if (isDishTab) actions else listOf(SwipeAction("删除", Drawables.deleteCommandIcon.value, Color(0xFF9E9E9E), onDelete)) + actions,
        onClick = onItemClick,
        onLongClick = onLongClick,
        modifier = modifier,
        guideState = guideState,
        guideAnchorId = if (registerGuide) "table_item_card_first" else null
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The archived marker is appended to the name, so a long name and the marker are
                // cut off together.
                Text(
                    item.name + if (item.archived == 1L) "（已归档）" else "",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = AppColors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Unlike the detailed card, only the location path (owner type 4) and the usage
                // counts appear here; the category is left out. The line is skipped when both are
                // null.
                val sub = listOfNotNull(categoryIndexes.pathOf(4L, item.location_id), usageText(item, usageCount))
                if (sub.isNotEmpty()) {
                    Text(sub.joinToString("  "), fontSize = 11.sp, color = AppColors.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            Text(
                ProductUnitHelper.formatRemainingStock(item),
                modifier = Modifier.weight(0.5f),
                fontSize = 12.sp,
                color = AppColors.textPrimary,
                textAlign = TextAlign.End,
                maxLines = 1
            )
            val expiry = expiryText(item)
            // A missing expiry shows "-". Red is used only when the text equals "已过期" exactly, so
            // any other wording from the formatter stays in the secondary colour.
            Text(
                expiry ?: "-",
                modifier = Modifier.weight(0.5f),
                fontSize = 12.sp,
                color = if (expiry == "已过期") Color(0xFFE53935) else AppColors.textSecondary,
                textAlign = TextAlign.End,
                maxLines = 1
            )
        }
    }
}
