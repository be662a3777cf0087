/*
 * Builds the swipeable list card and the small helpers it shares with the table row card.
 * SwipeActionCard draws a row of action buttons behind a Card and shifts the Card sideways by
 * swipeOffset. Drags update that offset through rubberBandOffset, a release passes it through
 * settleOffset, and animateFloatAsState turns each new target into a smooth move. itemSwipeActions
 * picks the buttons, while pathOf, expiryText and usageText produce optional text lines that
 * DetailedItemCard stacks beside the item photo.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package com.tc.recordanything.ui.component.listitem

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.Drawables
import coil3.compose.AsyncImage
import com.tc.recordanything.datamodel.usecase.ItemImageDisplayMode
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.Corners
import com.tc.recordanything.ui.component.common.Elevations
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.ui.component.common.guide.guidedAnchor
import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.NumberFormatUtils
import com.tc.recordanything.util.ProductUnitHelper
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import product.Item
import kotlin.math.roundToInt

/** One button behind a swipeable card. */
internal class SwipeAction(val label: String, val icon: DrawableResource, val color: Color, val onClick: () -> Unit)

/**
 * Card that slides left to uncover [actions] (the last one sits at the right edge, so it shows
 * first). Tap opens, long press calls [onLongClick]. With [guideAnchorId] it registers the guide
 * anchor for the swipe guide.
 */
@Composable
internal fun SwipeActionCard(
    debugName: String,
    actions: List<SwipeAction>,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier,
    guideState: GuideState,
    guideAnchorId: String?,
    content: @Composable () -> Unit,
) {
    /**
     * Each button is 60dp wide, and maxDrag is the width of all buttons in pixels at the current
     * density. For example, two actions at density 2 give 120dp, which is 240px.
     */
    val actionWidth = 60.dp
    val maxDrag = with(LocalDensity.current) { (actionWidth * actions.size).toPx() }
    /**
     * swipeOffset is the target position set by gestures and button taps. offsetX follows it with
     * animation, so a jump such as the reset to 0 slides instead of snapping.
     */
    var swipeOffset by remember { mutableFloatStateOf(0f) }
    val offsetX by animateFloatAsState(swipeOffset, label = "itemCardSwipe")
    val shape = RoundedCornerShape(Corners.medium)
    /**
     * The guide anchor is attached only when an id is given, so only the card the caller marks is
     * registered.
     */
    Box(
        modifier = modifier
            .padding(vertical = 4.dp)
            .then(if (guideAnchorId != null) Modifier.guidedAnchor(id = guideAnchorId, state = guideState) else Modifier)
    ) {
        // matchParentSize sizes the button row to the card without adding to the Box's
        // measurement. Arrangement.End packs the buttons against the right edge, so the last
        // action in the list is outermost.
        Row(Modifier.matchParentSize().clip(shape), horizontalArrangement = Arrangement.End) {
            actions.forEach { action ->
                Column(
                    modifier = Modifier
                        .width(actionWidth)
                        .fillMaxHeight()
                        .background(action.color)
                        .clickable {
                            // Closes the card before running the action, so the row is already
                            // sliding back whatever the action then does.
                            swipeOffset = 0f
                            action.onClick()
                        },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(painterResource(action.icon), action.label, Modifier.size(16.dp), tint = Color.White)
                    Spacer(Modifier.height(4.dp))
                    Text(action.label, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // The Card is drawn after the button row, so it covers the buttons until the offset moves
        // it aside.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(offsetX.roundToInt(), 0) }
                .combinedClickable(onClick = onClick, onLongClick = onLongClick)
                .pointerInput(maxDrag) {
                    // pointerInput is keyed on maxDrag, so the gesture handler restarts with the
                    // new limit when the number of actions changes. Without the key it would keep
                    // the old width.
                    detectHorizontalSwipe(
                        debugItemName = debugName,
                        onDrag = { dx, _ -> swipeOffset = rubberBandOffset(swipeOffset, dx, maxDrag) },
                        onDragEnd = { total -> swipeOffset = settleOffset(swipeOffset, total, maxDrag) }
                    )
                },
            shape = shape,
            colors = CardDefaults.cardColors(containerColor = AppColors.cardBackground),
            elevation = CardDefaults.cardElevation(defaultElevation = Elevations.card)
        ) {
            content()
        }
    }
}

/** The swipe buttons: 点餐 on the dish tab, otherwise 丢弃 and 使用 (使用 shows first). */
internal fun itemSwipeActions(
    item: Item,
    isDishTab: Boolean,
    onUseClick: () -> Unit,
    onDiscard: () -> Unit,
    onAddDish: ((Item) -> Unit)?,
): List<SwipeAction> = if (isDishTab) {
    // With a null onAddDish, the 点餐 button still shows but does nothing when tapped.
    listOf(SwipeAction("点餐", Drawables.editCommandIcon.value, AppColors.swatch1) { onAddDish?.invoke(item) })
} else {
    // 丢弃 comes first and 使用 last, so with right-aligned buttons 使用 sits at the edge and is
    // uncovered first.
    listOf(
        SwipeAction("丢弃", Drawables.deleteCommandIcon.value, Color(0xFFFF5252), onDiscard),
        SwipeAction("使用", Drawables.useCommandIcon.value, AppColors.swatch1, onUseClick)
    )
}

/** Breadcrumb of a category/location id in the tree of [ownerType], or null when unknown. */
internal fun CategoryRepository.CategoryIndexes.pathOf(ownerType: Long, id: String?): String? =
    id?.let { breadcrumbs[ownerType]?.get(it) ?: idToNode[ownerType]?.get(it)?.data?.name }

/** Days left until expiry, e.g. "3天" / "已过期"; null when the item has no expiry date. */
internal fun expiryText(item: Item): String? =
    item.expiration_date?.takeIf { it > 0L }?.let {
        // takeIf treats 0 and negative dates as absent. The remaining days are measured against
        // the current time at each call.
        DateTimeUtils.formatDaysRemaining(DateTimeUtils.currentTimeSeconds(), it)
    }

/** "本月 x 次 | 共 y 次" for items recorded per use that have been used at least once. */
internal fun usageText(item: Item, usageCount: Pair<Int, Int>): String? =
    if (item.use_record_type == 1L && usageCount.first > 0) "本月${usageCount.second}次 | 共${usageCount.first}次" else null

/**
 * Detailed list card: photo, name, category and location paths, remaining stock, expiry, price
 * and usage counts. Swiping left shows 使用 / 丢弃 (点餐 on the dish tab).
 */
@Composable
fun DetailedItemCard(
    item: Item,
    usageCount: Pair<Int, Int>,
    categoryIndexes: CategoryRepository.CategoryIndexes,
    onItemClick: () -> Unit,
    onUseClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
    guideState: GuideState,
    registerGuide: Boolean,
    isDishTab: Boolean,
    onAddDish: ((Item) -> Unit)?,
    imageDisplayMode: ItemImageDisplayMode,
) {
    // The 丢弃 button receives onLongClick, so discarding from the swipe runs the same callback as a
    // long press.
    SwipeActionCard(
        debugName = item.name,
        actions = itemSwipeActions(item, isDishTab, onUseClick, onLongClick, onAddDish),
        onClick = onItemClick,
        onLongClick = onLongClick,
        modifier = modifier,
        guideState = guideState,
        guideAnchorId = if (registerGuide) "detailed_item_card_first" else null
    ) {
        Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(64.dp).clip(RoundedCornerShape(Corners.small)).background(AppColors.swatch29),
                contentAlignment = Alignment.Center
            ) {
                // product_image holds a relative path that AppFiles resolves. With no image, or a
                // path that resolves to null, the default photo icon is drawn instead.
                val image = item.product_image?.let { AppFiles.resolveRelative(it) }
                if (image != null) {
                    AsyncImage(
                        model = image,
                        contentDescription = item.name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = if (imageDisplayMode == ItemImageDisplayMode.FIT) ContentScale.Fit else ContentScale.Crop
                    )
                } else {
                    Icon(painterResource(Drawables.defaultPhotoIcon.value), "默认图片", Modifier.size(28.dp), tint = AppColors.swatch17)
                }
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f, fill = false) lets the name shrink and ellipsize only when space
                    // runs out. This keeps the archived badge right after the name instead of
                    // pushing it off the row.
                    Text(
                        item.name,
                        modifier = Modifier.weight(1f, fill = false),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        color = AppColors.textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Only archived == 1L shows the badge; any other value counts as not archived.
                    if (item.archived == 1L) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            "已归档",
                            modifier = Modifier.background(Color(0xFF1565C0), RoundedCornerShape(4.dp)).padding(horizontal = 4.dp),
                            color = Color.White,
                            fontSize = 9.sp
                        )
                    }
                }
                // The category path is looked up in the tree of the item's own item_type_id, and
                // the location in owner type 4. Null or unknown ids drop out, and when both are
                // gone the line is skipped.
                val paths = listOfNotNull(
                    categoryIndexes.pathOf(item.item_type_id, item.category_id),
                    categoryIndexes.pathOf(4L, item.location_id)
                )
                if (paths.isNotEmpty()) {
                    Text(paths.joinToString("  ·  "), fontSize = 12.sp, color = AppColors.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // Remaining stock is always present. The expiry and price parts join only when the
                // item has them, separated by two spaces.
                val details = listOfNotNull(
                    "剩余 " + ProductUnitHelper.formatRemainingStock(item),
                    expiryText(item)?.let { "到期 $it" },
                    item.price?.let { "¥" + NumberFormatUtils.formatDecimal(it) }
                )
                Text(details.joinToString("  "), fontSize = 12.sp, color = AppColors.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // usageCount is (total, this month), so (5, 2) reads "本月2次 | 共5次". The line shows
                // only for items with use_record_type 1 that have been used at least once.
                usageText(item, usageCount)?.let { Text(it, fontSize = 11.sp, color = AppColors.swatch1) }
            }
        }
    }
}
