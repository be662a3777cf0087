/*
 * Shows a list of items as a scrollable grid of cards with four cards per row, grouped under two
 * levels of headers taken from each item's location or category path. ExhibitionItemListContent
 * groups the items with groupItemsByLocation or groupItemsByCategory, then emits for each group a
 * header, for each subgroup a header plus its card rows, and a divider at the end of the group.
 * Each row goes through ExhibitionItemGridRow, which calls a card slot; the Location and Category
 * wrappers fill that slot with ExhibitionItemCard. A card can be dragged left to uncover use and
 * discard buttons, or an order button in dish mode. After a use updates an item, the list stores
 * its id and scrolls that card back into view once the rows are laid out again.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package com.tc.recordanything.ui.component.listitem

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import coil3.compose.AsyncImage
import com.tc.recordanything.datamodel.model.CategoryNode
import com.tc.recordanything.datamodel.usecase.ItemImageDisplayMode
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.Corners
import com.tc.recordanything.ui.component.common.Elevations
import com.tc.recordanything.ui.component.use.UsageDialog
import com.tc.recordanything.ui.screen.LargeImageScreen
import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.UsageEventHelper
import com.tc.recordanything.util.log.LogUtil
import io.github.vinceglb.filekit.path
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject
import product.Item
import app.resources.Drawables
import app.resources.defaultPhotoIcon
import app.resources.deleteCommandIcon
import app.resources.editCommandIcon
import app.resources.useCommandIcon
import kotlin.math.abs

// Number of cards shown in one grid row
const val EXHIBITION_COLUMN_COUNT = 4

/**
 * Top-level group header: a faint vertical gradient behind the group title and a caption line with
 * the total count passed in, which the list computes as the sum of its subgroups' item counts.
 */
@Composable
private fun ExhibitionFirstLevelHeader(title: String, count: Int) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(AppColors.swatch1.copy(alpha = 0.05f), AppColors.swatch1.copy(alpha = 0.02f))
                )
            )
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(bottom = 2.dp),
            color = AppColors.swatch1,
            style = MaterialTheme.typography.titleMedium.copy(
                fontWeight = FontWeight.Bold
            )
        )
        Text(
            text = "共 $count 个物品",
            color = AppColors.swatch17,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Subgroup header row: a 14dp tinted icon, the subgroup name and its item count in a small rounded
 * badge, with 6dp gaps between them.
 */
@Composable
private fun ExhibitionSecondLevelHeader(text: String, count: Int, icon: DrawableResource) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = AppColors.swatch23
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = text,
            color = AppColors.swatch23,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = FontWeight.Medium
            )
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = count.toString(),
            color = AppColors.swatch17,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier
                .background(
                    AppColors.swatch26,
                    RoundedCornerShape(6.dp)
                )
                .padding(horizontal = 4.dp, vertical = 1.dp)
        )
    }
}

/**
 * Hairline separator that the list emits after the last subgroup of each top-level group.
 */
@Composable
private fun ExhibitionDivider() {
    Divider(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 2.dp),
        thickness = 0.3.dp,
        color = AppColors.swatch26.copy(alpha = 0.3f)
    )
}

/**
 * Location variant of the card: it supplies a medium rounded-corner shape and passes every other
 * argument unchanged to ExhibitionItemCard.
 */
@Composable
fun LocationExhibitionItemCard(
    item: Item,
    onClick: () -> Unit,
    onUse: () -> Unit,
    onDiscard: () -> Unit,
    itemUsageStats: Pair<Int, Int> = Pair(0, 0),
    modifier: Modifier = Modifier,
    isDishMode: Boolean = false,
    addDish: () -> Unit = {},
    mode: ItemImageDisplayMode = ItemImageDisplayMode.FIT
) {
    val shape = RoundedCornerShape(Corners.medium)
    ExhibitionItemCard(
        item = item,
        onClick = onClick,
        onUse = onUse,
        onDiscard = onDiscard,
        itemUsageStats = itemUsageStats,
        modifier = modifier,
        shape = shape,
        isDishMode = isDishMode,
        addDish = addDish,
        mode = mode
    )
}

/**
 * Category variant of the card: it forwards to ExhibitionItemCard with the same medium rounded
 * shape, so both variants look the same as long as their bodies match.
 */
@Composable
fun CategoryExhibitionItemCard(
    item: Item,
    onClick: () -> Unit,
    onUse: () -> Unit,
    onDiscard: () -> Unit,
    itemUsageStats: Pair<Int, Int> = Pair(0, 0),
    modifier: Modifier = Modifier,
    isDishMode: Boolean = false,
    addDish: () -> Unit = {},
    mode: ItemImageDisplayMode = ItemImageDisplayMode.FIT
) {
    val shape = RoundedCornerShape(Corners.medium)
    ExhibitionItemCard(
        item = item,
        onClick = onClick,
        onUse = onUse,
        onDiscard = onDiscard,
        itemUsageStats = itemUsageStats,
        modifier = modifier,
        shape = shape,
        isDishMode = isDishMode,
        addDish = addDish,
        mode = mode
    )
}

/**
 * Entry point for the location view. It fixes exhibitionType to LOCATION and plugs
 * LocationExhibitionItemCard into the card slot. The slot lambda has no image-mode parameter, so
 * it captures this function's mode directly.
 */
@Composable
fun LocationExhibitionItemListContent(
    isLoading: Boolean,
    items: List<Item>,
    categoryIndex: CategoryRepository.CategoryIndexes?,
    usageStatistics: Map<String, Pair<Int, Int>>,
    onClick: (Item) -> Unit,
    onDelete: (Item) -> Unit,
    onUse: (Item) -> Unit,
    onDiscard: (Item) -> Unit,
    onItemUpdated: (Item) -> Unit,
    state: LazyListState = rememberLazyListState(),
    isDishMode: Boolean = false,
    onAddDish: (Item) -> Unit = {},
    mode: ItemImageDisplayMode = ItemImageDisplayMode.FIT
) {
    ExhibitionItemListContent(
        isLoading = isLoading,
        items = items,
        categoryIndex = categoryIndex,
        exhibitionType = ExhibitionType.LOCATION,
        usageStatistics = usageStatistics,
        onClick = onClick,
        onDelete = onDelete,
        onUse = onUse,
        onDiscard = onDiscard,
        onItemUpdated = onItemUpdated,
        state = state,
        isDishMode = isDishMode,
        onAddDish = onAddDish,
        mode = mode,
        itemCard = { cardItem, onCardClick, onCardUse, onCardDiscard, cardModifier, itemUsageStats, cardDishMode, addDish ->
            LocationExhibitionItemCard(
                item = cardItem,
                onClick = onCardClick,
                onUse = onCardUse,
                onDiscard = onCardDiscard,
                itemUsageStats = itemUsageStats,
                modifier = cardModifier,
                isDishMode = cardDishMode,
                addDish = addDish,
                mode = mode
            )
        }
    )
}

/**
 * Entry point for the category view. It passes categoryTypeId through, which chooses which
 * category tree in the index the items are grouped by, and uses CategoryExhibitionItemCard as the
 * card.
 */
@Composable
fun CategoryExhibitionItemListContent(
    isLoading: Boolean,
    items: List<Item>,
    categoryIndex: CategoryRepository.CategoryIndexes?,
    usageStatistics: Map<String, Pair<Int, Int>>,
    categoryTypeId: Long,
    onClick: (Item) -> Unit,
    onDelete: (Item) -> Unit,
    onUse: (Item) -> Unit,
    onDiscard: (Item) -> Unit,
    onItemUpdated: (Item) -> Unit,
    state: LazyListState = rememberLazyListState(),
    isDishMode: Boolean = false,
    onAddDish: (Item) -> Unit = {},
    mode: ItemImageDisplayMode = ItemImageDisplayMode.FIT
) {
    ExhibitionItemListContent(
        isLoading = isLoading,
        items = items,
        categoryIndex = categoryIndex,
        exhibitionType = ExhibitionType.CATEGORY,
        usageStatistics = usageStatistics,
        categoryTypeId = categoryTypeId,
        onClick = onClick,
        onDelete = onDelete,
        onUse = onUse,
        onDiscard = onDiscard,
        onItemUpdated = onItemUpdated,
        state = state,
        isDishMode = isDishMode,
        onAddDish = onAddDish,
        mode = mode,
        itemCard = { cardItem, onCardClick, onCardUse, onCardDiscard, cardModifier, itemUsageStats, cardDishMode, addDish ->
            CategoryExhibitionItemCard(
                item = cardItem,
                onClick = onCardClick,
                onUse = onCardUse,
                onDiscard = onCardDiscard,
                itemUsageStats = itemUsageStats,
                modifier = cardModifier,
                isDishMode = cardDishMode,
                addDish = addDish,
                mode = mode
            )
        }
    )
}

/**
 * Draws one card as two layers in a Box. The action panel is drawn first and sits against the
 * right edge. The Card is drawn second, so it covers the panel until it is shifted left. The top
 * half of the card shows the image, or a placeholder icon when the item has none. The bottom half
 * shows the name plus an archived tag or a usage line.
 */
@Composable
private fun ExhibitionItemCard(
    item: Item,
    onClick: () -> Unit,
    onUse: () -> Unit,
    onDiscard: () -> Unit,
    itemUsageStats: Pair<Int, Int> = Pair(0, 0),
    modifier: Modifier = Modifier,
    shape: Shape,
    isDishMode: Boolean = false,
    addDish: () -> Unit = {},
    mode: ItemImageDisplayMode = ItemImageDisplayMode.FIT
) {
    // Null when the item has no product_image. Otherwise the stored relative path is resolved
    // through AppFiles, and the result drives both the image content and whether tapping the image
    // opens it full screen.
    val imageFile = item.product_image?.let { AppFiles.resolveRelative(it) }
    val navigator = LocalNavigator.currentOrThrow
    // Swiping the card to the left reveals the action buttons behind it
    var swipeOffset by remember { mutableStateOf(0f) }
    // Swipe limit in raw units. The offset is clamped to -55..0 and then used as dp, so at most
    // 55dp of the 60dp-wide action panel is uncovered.
    val maxSwipeDistance = 55f
    // Animates toward the clamped offset, so a swipeOffset of -70 settles at -55dp, and any
    // positive value stays at 0, which means the card can't move right.
    val offsetX by animateDpAsState(
        targetValue = swipeOffset.coerceIn(-maxSwipeDistance, 0f).dp,
        label = "exhibitionSwipeAnimation"
    )
    // Dish mode shows the order button only for items whose item_type_id is 3. Other items in dish
    // mode have no panel behind them.
    val isItemType3 = item.item_type_id == 3L
    val recordsUsage = remember(item.use_record_type) { item.use_record_type == 1L }
    val isArchivedDisplay = remember(item.archived) { item.archived == 1L }
    // Destructured positionally: the first value of the pair is the total count and the second is
    // the current month's count. The default pair of zeros hides the usage line.
    val (totalCount, currentMonthCount) = itemUsageStats
    // Keyed on the flag and both counts, so the text is rebuilt only when one of them changes. For
    // example, a total of 12 with 3 this month gives "3 | 共12次".
    val usageText = remember(recordsUsage, currentMonthCount, totalCount) {
        LogUtil.d("usageStatistics", "totalUsageCount: $totalCount, monthlyUsageCount: $currentMonthCount")
        // Empty text is returned when the item does not record usage or has never been used. The
        // caption area below then falls through to its blank branch.
        if (recordsUsage && totalCount > 0) {
            "$currentMonthCount | 共${totalCount}次"
        } else {
            ""
        }
    }

    // Fills the size that the row modifier gives it. The action panel is aligned to the right
    // edge, and the Card is drawn on top of it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        contentAlignment = Alignment.TopStart
    ) {
        // The two branches are exclusive. Dish mode with an item of type 3 gets a single order
        // button, normal mode gets discard and use, and dish mode with any other type draws
        // nothing behind the card.
        if (isDishMode && isItemType3) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .height(100.dp)
                    .width(60.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(AppColors.swatch1, AppColors.swatch1.copy(alpha = 0.8f))
                        ),
                        shape = RoundedCornerShape(topEnd = Corners.medium, bottomEnd = Corners.medium)
                    )
                    .clickable {
                        LogUtil.d("ExhibitionItemCard", "点餐按钮点击: ${item.name}")
                        addDish()
                    },
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        painter = painterResource(Drawables.editCommandIcon.value),
                        contentDescription = "点餐",
                        modifier = Modifier.size(16.dp),
                        tint = Color.White
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "点餐",
                        color = Color.White,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            }
        } else if (!isDishMode) {
            Column(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .height(100.dp)
                    .width(60.dp)
            ) {
                // Discard area with weight 1. Only the top-right corner is rounded, so together
                // with the use area below it the panel matches the card's right edge.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .background(
                            Brush.verticalGradient(
                                listOf(Color(0xFFFF6B6B), Color(0xFFFF5252))
                            ),
                            shape = RoundedCornerShape(topEnd = Corners.medium, bottomEnd = 0.dp)
                        )
                        .clickable { onDiscard() },
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            painter = painterResource(Drawables.deleteCommandIcon.value),
                            contentDescription = "丢弃",
                            modifier = Modifier.size(12.dp),
                            tint = Color.White
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = "丢弃",
                            color = Color.White,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
                // A 1dp line that fades out at both ends, placed between the discard and use
                // areas.
                Box(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(
                            Brush.horizontalGradient(
                                listOf(Color.Transparent, Color.White.copy(alpha = 0.3f), Color.Transparent)
                            )
                        )
                )
                // Use area with weight 1.5. Of the roughly 99dp left after the 1dp line, it gets
                // about 59dp and discard gets about 40dp. Its tap calls onUse, which the list
                // routes to either the dialog or the direct usage handler.
                Box(
                    modifier = Modifier
                        .weight(1.5f)
                        .fillMaxWidth()
                        .background(
                            Brush.verticalGradient(
                                listOf(AppColors.swatch48, AppColors.swatch48.copy(alpha = 0.7f))
                            ),
                            shape = RoundedCornerShape(topEnd = 0.dp, bottomEnd = Corners.medium)
                        )
                        .clickable { onUse() },
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            painter = painterResource(Drawables.useCommandIcon.value),
                            contentDescription = "使用",
                            modifier = Modifier.size(16.dp),
                            tint = Color.White
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = "使用",
                            color = Color.White,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
            }
        }
        // Order of the modifiers matters. The offset comes before the click and gesture handling,
        // so the shifted card is what receives touches, and the shadow follows the same shape as
        // the card.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .offset(x = offsetX)
                .combinedClickable(
                    onClick = onClick
                )
                .pointerInput(Unit) {
                    // Keyed on Unit, so the gesture coroutine starts once and survives
                    // recomposition. swipeOffset is read and written through its state object, so
                    // each drag step still reaches the animation.
                    detectHorizontalSwipe(
                        debugItemName = item.name,
                        onDragStart = {
                            LogUtil.d("展览卡片", "[${item.name}] 开始拖拽, 菜品模式: $isDishMode")
                        },
                        onDrag = { dragAmount, _ ->
                            val newOffset = rubberBandOffset(swipeOffset, dragAmount, maxSwipeDistance)
                            if (abs(newOffset - swipeOffset) > 0.1f) {
                                // Changes of 0.1 or less from rubberBandOffset are ignored, so
                                // tiny moves don't write state and trigger a recomposition on
                                // every pointer event.
                                swipeOffset = newOffset
                            }
                        },
                        onDragEnd = { totalDrag ->
                            swipeOffset = settleOffset(swipeOffset, totalDrag, maxSwipeDistance)
                        }
                    )
                }
                .shadow(
                    elevation = Elevations.card,
                    shape = shape
                ),
            shape = shape,
            colors = CardDefaults.cardColors(containerColor = AppColors.swatch29),
            elevation = CardDefaults.cardElevation(defaultElevation = Elevations.card)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                val imageBoxModifier = if (imageFile != null) {
                    if (mode == ItemImageDisplayMode.FIT) {
                        Modifier.fillMaxWidth().height(80.dp)
                    } else {
                        Modifier.fillMaxWidth().height(80.dp)
                    }
                } else {
                    Modifier.fillMaxWidth().height(80.dp)
                }
                // The image area is clipped and padded by 4dp. Tapping it opens LargeImageScreen
                // with the file path only when a file was resolved, and the tap does nothing for
                // the placeholder.
                Box(
                    modifier = imageBoxModifier
                        .clip(RoundedCornerShape(Corners.medium))
                        .padding(4.dp)
                        .clickable {
                            if (imageFile != null) {
                                navigator.push(LargeImageScreen(imageFile.path))
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    if (imageFile != null) {
                        AsyncImage(
                            model = imageFile,
                            contentDescription = item.name,
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(RoundedCornerShape(Corners.medium)),
                            contentScale = when (mode) {
                                // FIT shows the whole image inside the 80dp area, while CROP fills
                                // the area and cuts off whatever overflows.
                                ItemImageDisplayMode.FIT -> ContentScale.Fit
                                ItemImageDisplayMode.CROP -> ContentScale.Crop
                            }
                        )
                    } else {
                        Icon(
                            painter = painterResource(Drawables.defaultPhotoIcon.value),
                            contentDescription = "默认图片",
                            modifier = Modifier.size(32.dp),
                            tint = AppColors.swatch17
                        )
                    }
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .background(AppColors.swatch29)
                        .padding(horizontal = 3.dp, vertical = 4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        modifier = Modifier.fillMaxHeight(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The name is limited to one centred line and ends with an ellipsis, so
                        // long names can't change the fixed 40dp caption height.
                        Text(
                            text = item.name,
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.labelMedium.copy(fontSize = 12.sp),
                            color = AppColors.swatch24,
                            overflow = TextOverflow.Ellipsis,
                            textAlign = TextAlign.Center,
                            maxLines = 1
                        )

                        // Priority order: the archived tag first (archived == 1), then the usage
                        // line, then a blank line. An archived item therefore never shows its
                        // usage counts.
                        if (isArchivedDisplay) {
                            Spacer(modifier = Modifier.height(2.dp))
                            Text(
                                text = "已归档",
                                modifier = Modifier
                                    .background(Color(0xFF1565C0), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 4.dp, vertical = 1.dp),
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp)
                            )
                        } else if (recordsUsage && usageText.isNotBlank()) {
                            // The usage line is shown only when the item records usage and
                            // usageText is not blank, which means its total count is above zero.
                            Spacer(modifier = Modifier.height(2.dp))
                            Text(
                                text = usageText,
                                modifier = Modifier.fillMaxWidth(),
                                color = AppColors.swatch1,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
                            )
                        } else {
                            // Fallback that keeps the same spacer-plus-text layout as the other
                            // two branches while showing nothing.
                            Spacer(modifier = Modifier.height(2.dp))
                            Text(
                                text = "",
                                color = AppColors.swatch24,
                                style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays out at most EXHIBITION_COLUMN_COUNT cards in one row, each with weight 1. It turns the
 * list-level item callbacks into the no-argument callbacks the card slot expects and attaches each
 * card's requester so the list can scroll to it.
 */
@Composable
internal fun ExhibitionItemGridRow(
    items: List<Item>,
    bringIntoViewRequesterFor: (String) -> BringIntoViewRequester,
    itemCard: @Composable (Item, () -> Unit, () -> Unit, () -> Unit, Modifier, Pair<Int, Int>, Boolean, () -> Unit) -> Unit,
    onClick: (Item) -> Unit,
    onUse: (Item) -> Unit,
    onDiscard: (Item) -> Unit,
    usageStatistics: Map<String, Pair<Int, Int>>,
    isDishMode: Boolean = false,
    onAddDish: (Item) -> Unit = {}
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        for (item in items) {
            // Items that have no entry in usageStatistics get zero counts, which keeps their usage
            // line hidden.
            val itemUsageStats = usageStatistics[item.item_id] ?: Pair(0, 0)
            // Arguments are passed in the slot's positional order: item, click, use, discard,
            // modifier, stats, dish-mode flag, add-dish. Swapping any two callbacks compiles but
            // wires the wrong action.
            itemCard(
                item,
                { onClick(item) },
                { onUse(item) },
                { onDiscard(item) },
                Modifier
                    .weight(1f)
                    .bringIntoViewRequester(bringIntoViewRequesterFor(item.item_id)),
                itemUsageStats,
                isDishMode,
                { onAddDish(item) }
            )
        }
        // Fill the remaining columns so cards keep the same width
        repeat(EXHIBITION_COLUMN_COUNT - items.size) {
            // For example, a last row holding 3 items gets 1 spacer and a full row gets none. Rows
            // come from chunked(EXHIBITION_COLUMN_COUNT), so the count here is never negative.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Shared list body. It holds the dialog state, the per-item scroll requesters and the pending
 * scroll id. It shows the loading or empty state when there are no items, groups the items by
 * exhibitionType, and builds the lazy list. A usage that finishes through either the dialog or the
 * direct handler reports the updated item and then requests a scroll to it.
 */
@Composable
fun ExhibitionItemListContent(
    isLoading: Boolean,
    items: List<Item>,
    categoryIndex: CategoryRepository.CategoryIndexes?,
    exhibitionType: ExhibitionType,
    usageStatistics: Map<String, Pair<Int, Int>>,
    categoryTypeId: Long? = null,
    onClick: (Item) -> Unit,
    onDelete: (Item) -> Unit,
    onUse: (Item) -> Unit,
    onDiscard: (Item) -> Unit,
    onItemUpdated: (Item) -> Unit,
    state: LazyListState = rememberLazyListState(),
    isDishMode: Boolean = false,
    onAddDish: (Item) -> Unit = {},
    mode: ItemImageDisplayMode = ItemImageDisplayMode.FIT,
    itemCard: @Composable (Item, () -> Unit, () -> Unit, () -> Unit, Modifier, Pair<Int, Int>, Boolean, () -> Unit) -> Unit
) {
    // Hidden and empty by default. Using an item whose use_record_type is 0 replaces this state
    // with one holding that item, and both dialog callbacks reset it to the default.
    var usageDialogState by remember { mutableStateOf(UsageDialogState()) }
    val itemRepository = koinInject<ItemRepository>()
    val scope = rememberCoroutineScope()
    // One requester per item id, created on first use by the rows and kept across recompositions,
    // so a later scroll request can find the card that belongs to an id.
    val bringIntoViewRequesters = remember { mutableStateMapOf<String, BringIntoViewRequester>() }
    // Id of the card to reveal after an update. Setting it restarts the effect below, and clearing
    // it ends the request.
    var pendingScrollId by remember { mutableStateOf<String?>(null) }

    // Keyed on items as well as the id, so a scroll asked for just before the list receives the
    // updated items runs again against the new rows.
    LaunchedEffect(items, pendingScrollId) {
        // With nothing pending the effect ends at once, which includes the restart caused by
        // clearing the id at the end.
        val targetId = pendingScrollId ?: return@LaunchedEffect
        // Give the list a moment to lay out the updated rows before scrolling
        delay(50)
        // If no card with this id has been composed yet, no requester exists and the scroll is
        // skipped, but the request is still cleared.
        bringIntoViewRequesters[targetId]?.bringIntoView()
        pendingScrollId = null
    }

    LaunchedEffect(usageDialogState) {
        usageDialogState.isVisible
    }

    // A loading state with no items shows the loading view. Loading while items exist falls
    // through and shows the current items instead.
    if (isLoading && items.isEmpty()) {
        ItemListLoadingState()
        return
    }
    if (items.isEmpty()) {
        ItemListEmptyState()
        return
    }

    // Recomputed only when items, categoryIndex or categoryTypeId change. A missing categoryTypeId
    // is passed as 0 to the category grouping.
    val exhibitionGroups by remember(items, categoryIndex, categoryTypeId) {
        derivedStateOf {
            when (exhibitionType) {
                ExhibitionType.LOCATION -> groupItemsByLocation(items, categoryIndex)
                ExhibitionType.CATEGORY -> groupItemsByCategory(items, categoryIndex, categoryTypeId ?: 0L)
            }
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = state,
        contentPadding = PaddingValues(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Each group emits one header, then for every subgroup a header, its card rows and a 4dp
        // spacer, and finally a divider.
        for (group in exhibitionGroups) {
            item {
                // The group's count is the sum of its subgroup sizes. Every item lands in exactly
                // one subgroup, so the totals add up to the items given to the grouping.
                ExhibitionFirstLevelHeader(group.name, group.subGroups.sumOf { it.items.size })
            }
            for (subGroup in group.subGroups) {
                item {
                    ExhibitionSecondLevelHeader(
                        subGroup.name,
                        subGroup.items.size,
                        when (exhibitionType) {
                            ExhibitionType.LOCATION -> Drawables.locationDefaultIcon.value
                            ExhibitionType.CATEGORY -> Drawables.categoryDefaultIcon.value
                        }
                    )
                }
                // For example, 10 items become rows of 4, 4 and 2.
                val rows = subGroup.items.chunked(EXHIBITION_COLUMN_COUNT)
                // The key is the row's item ids joined with commas, so a row keeps its identity
                // while the same items stay in it, and it is recreated when any card moves into or
                // out of it.
                items(rows, key = { row -> row.joinToString { it.item_id } }) { row ->
                    ExhibitionItemGridRow(
                        items = row,
                        bringIntoViewRequesterFor = { itemId ->
                            bringIntoViewRequesters.getOrPut(itemId) { BringIntoViewRequester() }
                        },
                        itemCard = itemCard,
                        onClick = onClick,
                        onUse = { usedItem ->
                            if (usedItem.use_record_type == 0L) {
                                // Items with use_record_type 0 go through the usage dialog instead
                                // of being recorded directly.
                                usageDialogState = UsageDialogState(true, usedItem)
                            } else {
                                // Any other use_record_type is handed to UsageEventHelper with the
                                // repository and this composition's scope. Its update callback
                                // passes the item up and marks it for scrolling into view.
                                UsageEventHelper.handleItemUsage(usedItem, itemRepository, scope,
                                    onUpdateItem = { updatedItem ->
                                        onItemUpdated(updatedItem)
                                        pendingScrollId = updatedItem.item_id
                                    },
                                    onError = null
                                )
                            }
                        },
                        onDiscard = onDiscard,
                        usageStatistics = usageStatistics,
                        isDishMode = isDishMode,
                        onAddDish = onAddDish
                    )
                }
                item {
                    Spacer(modifier = Modifier.height(4.dp))
                }
            }
            item {
                ExhibitionDivider()
            }
        }
    }

    val dialogItem = usageDialogState.item
    // The dialog is composed only while the state is visible and holds an item whose
    // use_record_type is still 0.
    if (usageDialogState.isVisible && dialogItem != null && dialogItem.use_record_type == 0L) {
        usageDialogState.item?.let { currentItem ->
            UsageDialog(
                currentItem,
                usageDialogState.usageRecord,
                { usageDialogState = UsageDialogState() },
                { updatedItem ->
                    usageDialogState = UsageDialogState()
                    // A null result means nothing changed, so the dialog just closes without
                    // reporting an update or scrolling.
                    if (updatedItem != null) {
                        onItemUpdated(updatedItem)
                        pendingScrollId = updatedItem.item_id
                    }
                }
            )
        }
    }
}

/**
 * Rebuilds a path of names from the root down to the node by following parent_id links in the
 * given map. The walk stops at the first id that is missing from the map. An unknown starting id
 * gives an empty list.
 */
private fun buildNodePath(nodeId: String, nodes: Map<String, CategoryNode>): List<String> {
    val path = ArrayList<String>()
    var current = nodes[nodeId]
    while (current != null) {
        // Each ancestor is inserted at the front, so the list ends root-first. A node with a null
        // name appears as "未知".
        path.add(0, current.data.name ?: "未知")
        current = current.data.parent_id?.let { nodes[it] }
    }
    return path
}

/**
 * Groups items into two levels using their category path within the tree chosen by categoryTypeId.
 * Only the first two path segments are used, deeper levels are folded into the second, and both
 * levels are sorted by name.
 */
private fun groupItemsByCategory(
    items: List<Item>,
    categoryIndex: CategoryRepository.CategoryIndexes?,
    categoryTypeId: Long
): List<ExhibitionGroup> {
    LogUtil.d("CategoryExhibition", "开始按层级分类分组，物品数量: ${items.size}")
    // Without an index, every item goes into one unclassified group with a single default
    // subgroup, and the order of the items is kept.
    if (categoryIndex == null) {
        LogUtil.d("CategoryExhibition", "分类索引为空，全部归为未分类")
        return listOf(ExhibitionGroup("未分类", listOf(ExhibitionSubGroup("默认", items))))
    }
    val nodes = categoryIndex.idToNode[categoryTypeId] ?: emptyMap()
    val paths = categoryIndex.breadcrumbs[categoryTypeId] ?: emptyMap()
    // Maps the first level to the second level to the items. Insertion order is kept while
    // filling, but the result is sorted afterwards anyway.
    val grouped = LinkedHashMap<String, MutableMap<String, MutableList<Item>>>()
    for (item in items) {
        val categoryId = item.category_id
        // Items with no category_id go straight to the unclassified bucket.
        val levels = if (categoryId != null) {
            val pathText = paths[categoryId]
            // The stored breadcrumb is preferred and split on " → ". When it is missing or blank,
            // the path is rebuilt from the parent links instead.
            val parts = if (pathText != null && !pathText.isBlank()) {
                pathText.split(" → ")
            } else {
                buildNodePath(categoryId, nodes)
            }
            when {
                // For example, "A → B → C" gives group A and subgroup B, "A" alone gives group A
                // and subgroup "默认", and an empty path is treated as unclassified.
                parts.size >= 2 -> parts[0] to parts[1]
                parts.size == 1 -> parts[0] to "默认"
                else -> "未分类" to "默认"
            }
        } else {
            "未分类" to "默认"
        }
        grouped.getOrPut(levels.first) { LinkedHashMap() }
            .getOrPut(levels.second) { ArrayList() }
            .add(item)
    }
    // Names are sorted by plain string order, so the unclassified bucket is placed wherever its
    // name falls among the others and is not pinned to the end.
    val result = grouped.entries.sortedBy { it.key }.map { (name, subMap) ->
        ExhibitionGroup(
            name,
            subMap.entries.sortedBy { it.key }.map { (subName, subItems) -> ExhibitionSubGroup(subName, subItems) }
        )
    }
    // Debug logging of the final tree: each group with its number of subgroups, and each subgroup
    // with its number of items.
    LogUtil.d("CategoryExhibition", "层级分类分组完成，共 ${result.size} 个一级分类")
    for (group in result) {
        LogUtil.d("CategoryExhibition", "一级分类 '${group.name}': ${group.subGroups.size} 个二级分类")
        for (subGroup in group.subGroups) {
            LogUtil.d("CategoryExhibition", "  └─ 二级分类 '${subGroup.name}': ${subGroup.items.size} 个物品")
        }
    }
    return result
}

/**
 * Same two-level grouping as the category version, but keyed on location_id and a fixed tree in
 * the index, with "未知位置" as the bucket for missing or empty paths.
 */
private fun groupItemsByLocation(
    items: List<Item>,
    categoryIndex: CategoryRepository.CategoryIndexes?
): List<ExhibitionGroup> {
    LogUtil.d("LocationExhibition", "开始按层级位置分组，物品数量: ${items.size}")
    // Without an index, every item goes into one unknown-location group with a single default
    // subgroup.
    if (categoryIndex == null) {
        LogUtil.d("LocationExhibition", "分类索引为空，全部归为未知位置")
        return listOf(ExhibitionGroup("未知位置", listOf(ExhibitionSubGroup("默认", items))))
    }
    // Location nodes are indexed under category type 4
    val nodes = categoryIndex.idToNode[4L] ?: emptyMap()
    val paths = categoryIndex.breadcrumbs[4L] ?: emptyMap()
    val grouped = LinkedHashMap<String, MutableMap<String, MutableList<Item>>>()
    for (item in items) {
        val locationId = item.location_id
        // Items with no location_id go straight to the unknown-location bucket.
        val levels = if (locationId != null) {
            val pathText = paths[locationId]
            // The stored breadcrumb is split on " → " when it is present and not blank. Otherwise
            // the path is walked through the location nodes' parent links.
            val parts = if (pathText != null && !pathText.isBlank()) {
                pathText.split(" → ")
            } else {
                buildNodePath(locationId, nodes)
            }
            when {
                // Takes the first two segments, or uses "默认" as the subgroup when there is only
                // one. A path with no segments goes to the unknown-location bucket.
                parts.size >= 2 -> parts[0] to parts[1]
                parts.size == 1 -> parts[0] to "默认"
                else -> "未知位置" to "默认"
            }
        } else {
            "未知位置" to "默认"
        }
        // Adds the item to its group and subgroup, creating either bucket the first time its name
        // appears.
        grouped.getOrPut(levels.first) { LinkedHashMap() }
            .getOrPut(levels.second) { ArrayList() }
            .add(item)
    }
    // Groups and subgroups are sorted by name, so the list order does not depend on the order of
    // the input items.
    val result = grouped.entries.sortedBy { it.key }.map { (name, subMap) ->
        ExhibitionGroup(
            name,
            subMap.entries.sortedBy { it.key }.map { (subName, subItems) -> ExhibitionSubGroup(subName, subItems) }
        )
    }
    // Debug logging of the resulting location tree, with the number of subgroups per group and the
    // number of items per subgroup.
    LogUtil.d("LocationExhibition", "层级位置分组完成，共 ${result.size} 个一级位置")
    for (group in result) {
        LogUtil.d("LocationExhibition", "一级位置 '${group.name}': ${group.subGroups.size} 个二级位置")
        for (subGroup in group.subGroups) {
            LogUtil.d("LocationExhibition", "  └─ 二级位置 '${subGroup.name}': ${subGroup.items.size} 个物品")
        }
    }
    return result
}
