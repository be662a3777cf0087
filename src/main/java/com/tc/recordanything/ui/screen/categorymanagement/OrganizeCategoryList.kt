/*
 * Shows the category tree as a flat lazy list of cards and lets the user reorder a category among
 * its siblings by long-press dragging. OrganizeCategoryList copies the incoming items into a local
 * working list. Drag moves rewrite that list through computeMovedList and collectSubtreeKeys, and
 * the final sibling order goes out through onCommitReorder only when the drag ends. During a drag,
 * findMovableKeys picks categories whose descendants are hidden, rows outside the dragged item's
 * sibling group dim, FloatingDragCard follows the finger, and a conflated channel drives edge
 * auto-scroll. Dragging is off while searching or organizing, and organizing mode shows a checkbox
 * instead of each row's menu.
 */
package com.tc.recordanything.ui.screen.categorymanagement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreVert
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.categorydialog.CategoryIcon
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/**
 * One row of the tree. Start padding grows by 20dp per depth step. The accent bar and icon colors
 * depend on level: levels 1 and 2 get their own colors, and every other level, including 0, falls
 * back to the level-3 colors. When isDimmed is set, the bar, icon and texts are drawn with reduced
 * alpha. Card clicks are disabled for the whole list while any drag runs. In organizing mode the
 * row shows a selection checkbox and hides its action menu.
 */
@Composable
internal fun CategoryRowCard(
    item: ManagementTreeItemViewData,
    isDragging: Boolean,
    isDimmed: Boolean,
    isOrganizing: Boolean,
    isSelected: Boolean,
    onToggleExpand: () -> Unit,
    onClick: () -> Unit,
    onAction: (CategoryAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Per-row menu state. Because the list keys rows by categoryId, this state stays with the
    // category when rows are reordered.
    var menuExpanded by remember { mutableStateOf(false) }

    // Example: depth 2 gives 40dp, so the Row's start padding becomes 12 + 40 = 52dp.
    val depthOffset = (item.depth * 20).dp
    val borderColor = when (item.level) {
        1 -> CategoryManagementColors.CategoryL1
        2 -> CategoryManagementColors.CategoryL2
        else -> CategoryManagementColors.CategoryL3
    }
    val iconColor = when (item.level) {
        1 -> CategoryManagementColors.AccentBlue
        2 -> CategoryManagementColors.AccentTeal
        else -> CategoryManagementColors.AccentPurple
    }

    val interactionSource = remember { MutableInteractionSource() }

    // No ripple is drawn for the card click because indication is null. The click is disabled
    // while isDragging, so no row reacts to taps while a drag is in progress.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = !isDragging,
            ) {
                onClick()
            },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = CategoryManagementColors.CardBackground,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp + depthOffset, end = 4.dp, top = 12.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (isOrganizing) {
                // Display-only: onCheckedChange is null, so the checkbox takes no input of its own
                // and only mirrors isSelected. Selection is changed through the card's onClick.
                Checkbox(
                    checked = isSelected,
                    onCheckedChange = null,
                    modifier = Modifier.size(20.dp),
                    colors = CheckboxDefaults.colors(
                        checkedColor = AppColors.AccentGreen,
                        uncheckedColor = AppColors.textSecondary.copy(alpha = 0.5f),
                    ),
                )
                Spacer(Modifier.width(10.dp))
            }

            // Narrow level-colored bar. Its color is drawn at half alpha when the row is dimmed.
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(24.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(if (isDimmed) borderColor.copy(alpha = 0.5f) else borderColor),
            )

            Spacer(Modifier.width(10.dp))

            CategoryIcon(
                item.icon,
                Modifier.size(20.dp),
                if (isDimmed) iconColor.copy(alpha = 0.6f) else iconColor,
            )

            Spacer(Modifier.width(10.dp))

            // The weight makes the text column take all width left over by the fixed-size parts. A
            // long name is then cut with an ellipsis instead of pushing the chevron and menu off
            // the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = item.name,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (isDimmed) CategoryManagementColors.TextPrimary.copy(alpha = 0.6f) else CategoryManagementColors.TextPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Roots show a first-level label and other rows show their level number; both add
                // the number of entries in childIds.
                Text(
                    text = if (item.isRoot) "一级分类 · ${item.childIds.size} 个子分类"
                           else "Lv.${item.level} · ${item.childIds.size} 个子分类",
                    style = MaterialTheme.typography.labelSmall,
                    color = if (isDimmed) AppColors.textSecondary.copy(alpha = 0.6f) else AppColors.textSecondary,
                )
            }

            // The chevron is shown only when the item has children, and it is turned 180 degrees
            // when expanded. Its click is disabled only while the row is dimmed, so during a drag
            // the dragged item's siblings can still be expanded or collapsed.
            if (item.hasChildren) {
                Icon(
                    imageVector = Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .graphicsLayer { rotationZ = if (item.isExpanded) 180f else 0f }
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            enabled = !isDimmed,
                        ) { onToggleExpand() },
                    tint = if (isDimmed) AppColors.TextTertiary.copy(alpha = 0.5f) else AppColors.TextTertiary,
                )
            }

            // The action menu appears only outside organizing mode. The button toggles it, and a
            // dismiss request closes it.
            if (!isOrganizing) {
                Box {
                    IconButton(
                        onClick = { menuExpanded = !menuExpanded },
                        modifier = Modifier.size(36.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Filled.MoreVert,
                            contentDescription = "操作",
                            modifier = Modifier.size(20.dp),
                            tint = if (isDimmed) AppColors.TextTertiary.copy(alpha = 0.4f) else AppColors.TextTertiary,
                        )
                    }

                    DropdownMenu(
                        expanded = menuExpanded,
                        onDismissRequest = { menuExpanded = false },
                        modifier = Modifier
                            .background(AppColors.BgControl)
                            .clip(RoundedCornerShape(12.dp)),
                    ) {
                        // Adding a child is offered only when the item can accept children;
                        // rename, move and delete are always listed. Each entry closes the menu
                        // before passing its action up.
                        if (item.canAcceptChildren) {
                            DropdownMenuItem(
                                text = OrganizeCategoryListSingletons.newSubcategoryLabelLambda,
                                onClick = {
                                    menuExpanded = false
                                    onAction(CategoryAction.ADD_CHILD)
                                },
                            )
                        }
                        DropdownMenuItem(
                            text = OrganizeCategoryListSingletons.renameLabelLambda,
                            onClick = {
                                menuExpanded = false
                                onAction(CategoryAction.RENAME)
                            },
                        )
                        DropdownMenuItem(
                            text = OrganizeCategoryListSingletons.moveLevelLabelLambda,
                            onClick = {
                                menuExpanded = false
                                onAction(CategoryAction.MOVE)
                            },
                        )
                        DropdownMenuItem(
                            text = OrganizeCategoryListSingletons.deleteLabelLambda,
                            onClick = {
                                menuExpanded = false
                                onAction(CategoryAction.DELETE)
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Static image of the dragged row, drawn above the list during a drag. It uses the same indent,
 * colors and texts as CategoryRowCard, but has no checkbox, chevron, menu or dimming, and adds a
 * green border and a deeper shadow. Its 16dp horizontal padding equals the LazyColumn's start and
 * end content padding, so the floating card lines up horizontally with the rows below it.
 */
@Composable
private fun FloatingDragCard(
    item: ManagementTreeItemViewData,
    modifier: Modifier = Modifier,
) {
    val depthOffset = (item.depth * 20).dp
    val borderColor = when (item.level) {
        1 -> CategoryManagementColors.CategoryL1
        2 -> CategoryManagementColors.CategoryL2
        else -> CategoryManagementColors.CategoryL3
    }
    val iconColor = when (item.level) {
        1 -> CategoryManagementColors.AccentBlue
        2 -> CategoryManagementColors.AccentTeal
        else -> CategoryManagementColors.AccentPurple
    }

    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 2.dp)
            .border(1.5.dp, AppColors.AccentGreen, RoundedCornerShape(12.dp))
            .shadow(12.dp, RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = CategoryManagementColors.CardBackground,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 12.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp + depthOffset, end = 4.dp, top = 12.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(24.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(borderColor),
            )

            Spacer(Modifier.width(10.dp))

            CategoryIcon(
                item.icon,
                Modifier.size(20.dp),
                iconColor,
            )

            Spacer(Modifier.width(10.dp))

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = item.name,
                    style = MaterialTheme.typography.bodyMedium,
                    color = CategoryManagementColors.TextPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = if (item.isRoot) "一级分类 · ${item.childIds.size} 个子分类"
                           else "Lv.${item.level} · ${item.childIds.size} 个子分类",
                    style = MaterialTheme.typography.labelSmall,
                    color = AppColors.textSecondary,
                )
            }
        }
    }
}

/**
 * Stateful list that owns all drag state. snapshotItems must be the tree flattened in display
 * order, with each item directly followed by its descendants, because collectSubtreeKeys depends
 * on that layout. After a drop, onCommitReorder gets the dragged id and the full ordered id list
 * of its siblings. When onAction is null, the menu entries only close the menu.
 */
@Composable
fun OrganizeCategoryList(
    listState: LazyListState,
    snapshotItems: List<ManagementTreeItemViewData>,
    searchQuery: String,
    isSearching: Boolean,
    isOrganizing: Boolean = false,
    selectedKeys: Set<String> = emptySet(),
    onToggleExpand: (String) -> Unit,
    onItemClick: (String) -> Unit,
    onCommitReorder: (String, List<String>) -> Unit,
    onAction: ((String, CategoryAction) -> Unit)? = null,
) {
    val haptic = LocalHapticFeedback.current
    // Working copy of the tree. It is refilled from snapshotItems only while no drag runs, and
    // drag moves rewrite it directly. Between a drop and the next snapshotItems value, it holds
    // the locally reordered order.
    val displayItems = remember { mutableStateListOf<ManagementTreeItemViewData>() }
    // Non-null exactly while a drag runs. isDragging, dimming, draggedParentId, draggedItem and
    // the floating card all derive from it.
    var draggedKey by remember { mutableStateOf<String?>(null) }
    // 拖拽开始时被拖拽行在视口中的位置
    var dragStartOffsetY by remember { mutableFloatStateOf(0f) }
    // Sum of pointer y deltas since the drag began, in pixels. It is added to dragStartOffsetY to
    // place the floating card.
    var dragOffsetY by remember { mutableFloatStateOf(0f) }
    // 拖拽期间临时折叠的分类 key，其子孙项不显示
    var lockedExpanded by remember { mutableStateOf<Set<String>>(emptySet()) }

    // 拖拽是否进行中
    val isDragging = draggedKey != null

    // 被拖拽项的父级 id
    val draggedParentId = remember(draggedKey) {
        // Recomputed only when draggedKey changes. Drag moves always keep the dragged item under
        // the same parent, so the cached value holds for the whole drag. Rows whose parentId
        // differs from it are dimmed.
        draggedKey?.let { key -> displayItems.firstOrNull { it.categoryId == key }?.parentId }
    }

    // 隐藏被临时折叠分类下的子孙项
    val visibleItems = if (lockedExpanded.isEmpty()) {
        // With no locked categories, the working list is shown as is.
        displayItems
    } else {
        // Hides every row that has a locked category among its ancestors; the locked rows
        // themselves stay visible. Hidden rows remain in displayItems, so they still move with
        // their ancestors. Example: with A locked and rows A, A1, A2, B, only A and B are shown.
        displayItems.filter { item -> item.ancestorIds.none { it in lockedExpanded } }
    }

    // 当前被拖拽的项
    val draggedItem = remember(draggedKey) {
        // Captured when the drag starts. The floating card shows this item regardless of where it
        // later sits in displayItems.
        draggedKey?.let { key -> displayItems.firstOrNull { it.categoryId == key } }
    }

    // 同步外部 items，仅在非拖拽状态下
    LaunchedEffect(snapshotItems) {
        // isDragging is the value at the moment this effect launched. An update that arrives
        // mid-drag is skipped, and this effect only runs again when snapshotItems changes once
        // more.
        if (!isDragging) {
            displayItems.clear()
            displayItems.addAll(snapshotItems)
        }
    }

    // 边缘自动滚动
    val scrollChannel = remember { Channel<Float>(Channel.CONFLATED) }
    // This is a long-lived consumer tied to listState. The latest non-zero amount repeats until a
    // new amount arrives. Sending 0f on drag end or cancel is how the list stops scrolling.
    LaunchedEffect(listState) {
        // Example: the pointer enters the top band and -20 arrives. The list then scrolls up by
        // 20px roughly every 16ms, a little over 1200px per second ignoring scroll time, until 0
        // is received.
        var amount = 0f
        while (true) {
            amount = if (amount == 0f) {
                // While idle, the loop suspends here instead of polling, so nothing runs between
                // drags.
                scrollChannel.receive()
            } else {
                // Non-blocking check for a newer amount. When none is waiting, the previous amount
                // repeats.
                scrollChannel.tryReceive().getOrNull() ?: amount
            }
            if (amount != 0f) {
                listState.scrollBy(amount)
            }
            // Paces scrolling at about one step per frame at 60Hz.
            delay(16)
        }
    }

    // Box 包裹列表使 overlay 定位相对于列表视口
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {

    // pointerInput is keyed on isSearching and isOrganizing. The gesture detector therefore
    // restarts whenever either flag changes and is installed only while both are false.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(isSearching, isOrganizing) {
                if (!isSearching && !isOrganizing) {
                    // onDragStart picks the visible row whose vertical span contains the touch y
                    // and uses its key. A touch between rows, a row without a String key, or an
                    // item that cannot be dragged leaves draggedKey null, and onDrag then returns
                    // early. On success it stores the row's top offset, locks the categories from
                    // findMovableKeys, sets draggedKey and plays a long-press haptic.
                    detectDragGesturesAfterLongPress(
                        onDragStart = { offset ->
                            // 用 offset.y 找到对应视觉行，获取稳定的 key
                            val vi = listState.layoutInfo.visibleItemsInfo
                                .firstOrNull { offset.y.toInt() in it.offset..(it.offset + it.size) }
                                ?: return@detectDragGesturesAfterLongPress
                            val dragKey = vi.key as? String ?: return@detectDragGesturesAfterLongPress
                            val item = displayItems.firstOrNull { it.categoryId == dragKey }
                                ?: return@detectDragGesturesAfterLongPress
                            if (!item.canDrag) return@detectDragGesturesAfterLongPress
                            // 记录拖拽起始行的位置
                            dragStartOffsetY = vi.offset.toFloat()
                            dragOffsetY = 0f
                            // 拖拽期间临时折叠已展开的相关分类
                            lockedExpanded = findMovableKeys(displayItems, item)
                            draggedKey = dragKey
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        },
                        onDragEnd = {
                            val dragKey = draggedKey
                            if (dragKey != null) {
                                // onDragEnd reads the dragged item's siblings in their current
                                // working-list order and commits that order. Afterwards all drag
                                // state is cleared and 0 is sent so auto-scroll stops;
                                // onDragCancel does the same clearing without committing.
                                val item = displayItems.firstOrNull { it.categoryId == dragKey }
                                if (item != null) {
                                    // 从 displayItems 提取拖拽后同一父级下的排序
                                    val sameLevel = displayItems
                                        .filter { it.parentId == item.parentId }
                                        .map { it.categoryId }
                                    if (sameLevel.isNotEmpty()) {
                                        // Called on every drop of a found item. No comparison with
                                        // the starting order is made, so an unchanged order is
                                        // committed too.
                                        onCommitReorder(dragKey, sameLevel)
                                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                    }
                                }
                            }
                            draggedKey = null
                            dragOffsetY = 0f
                            dragStartOffsetY = 0f
                            lockedExpanded = emptySet()
                            scrollChannel.trySend(0f)
                        },
                        onDragCancel = {
                            draggedKey = null
                            dragOffsetY = 0f
                            dragStartOffsetY = 0f
                            lockedExpanded = emptySet()
                            scrollChannel.trySend(0f)
                        },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            val dragKey = draggedKey ?: return@detectDragGesturesAfterLongPress
                            val currentItem = displayItems.firstOrNull { it.categoryId == dragKey }
                                ?: return@detectDragGesturesAfterLongPress
                            dragOffsetY += dragAmount.y

                            val viewportHeight = listState.layoutInfo.viewportSize.height.toFloat()
                            val pointerY = change.position.y
                            // 指针靠近视口上下边缘时滚动列表
                            scrollChannel.trySend(
                                when {
                                    // Pointer y is in pixels. Within 120px of the top the list
                                    // scrolls up 20px per tick, within 120px of the bottom it
                                    // scrolls down, and anywhere else 0 stops the loop. Example:
                                    // with a 2000px viewport, y=80 sends -20, y=1900 sends 20 and
                                    // y=1000 sends 0. The bands are raw pixels, so their height in
                                    // dp depends on screen density.
                                    pointerY < 120f -> -20f
                                    pointerY > viewportHeight - 120f -> 20f
                                    else -> 0f
                                }
                            )

                            val siblingKeys = displayItems
                                .filter { it.parentId == currentItem.parentId }
                                .map { it.categoryId }
                            val currentIndex = siblingKeys.indexOf(dragKey)
                            if (currentIndex == -1) return@detectDragGesturesAfterLongPress
                            val prevKey = siblingKeys.getOrNull(currentIndex - 1)
                            val nextKey = siblingKeys.getOrNull(currentIndex + 1)

                            // 上拖：检查是否跨过了同层级的上一个兄弟项
                            if (dragAmount.y < 0 && prevKey != null) {
                                // An up move needs the previous sibling's row to be laid out on
                                // screen. The swap happens once the pointer passes above that
                                // row's vertical midpoint. Example: a sibling at offset 300 with
                                // size 160 has midpoint 380, so pointer y 379 moves the dragged
                                // subtree before it. At most one move happens per drag event, so a
                                // fast pointer crosses several siblings over several events.
                                val viPrev = listState.layoutInfo.visibleItemsInfo
                                    .firstOrNull { it.key == prevKey }
                                if (viPrev != null && pointerY < viPrev.offset + viPrev.size / 2f) {
                                    val newList = computeMovedList(displayItems, dragKey, prevKey, true)
                                    // Null from computeMovedList means nothing moved, so no list
                                    // update and no haptic follow.
                                    if (newList != null) {
                                        // Clearing and refilling inside one mutable snapshot
                                        // applies both changes together, so composition never
                                        // observes the list empty between the two calls.
                                        Snapshot.withMutableSnapshot {
                                            displayItems.clear(); displayItems.addAll(newList)
                                        }
                                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                    }
                                }
                            }

                            // 下拖：检查是否跨过了同层级的下一个兄弟项
                            if (dragAmount.y > 0 && nextKey != null) {
                                val viNext = listState.layoutInfo.visibleItemsInfo
                                    .firstOrNull { it.key == nextKey }
                                // Mirror of the up case: the next sibling's row must be visible
                                // and the pointer must pass below its midpoint. The dragged
                                // subtree is then placed after the target's whole subtree.
                                if (viNext != null && pointerY > viNext.offset + viNext.size / 2f) {
                                    val newList = computeMovedList(displayItems, dragKey, nextKey, false)
                                    if (newList != null) {
                                        Snapshot.withMutableSnapshot {
                                            displayItems.clear(); displayItems.addAll(newList)
                                        }
                                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                    }
                                }
                            }
                        },
                    )
                }
            },
        contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 32.dp),
        state = listState,
    ) {
        // Keys are category ids, so rows keep their remembered state and identity across reorders.
        // While dragging, every row is dimmed except the dragged item's siblings. The dragged row
        // itself is dimmed too, since the floating card stands in for it. Example: dragging B
        // under P leaves B's siblings bright and dims B, P, B's visible children and rows under
        // other parents.
        items(visibleItems, key = { it.categoryId }) { item ->
            CategoryRowCard(
                item = item,
                isDragging = isDragging,
                isDimmed = isDragging && (item.categoryId == draggedKey || item.parentId != draggedParentId),
                isOrganizing = isOrganizing,
                isSelected = item.categoryId in selectedKeys,
                onToggleExpand = { onToggleExpand(item.categoryId) },
                onClick = { onItemClick(item.categoryId) },
                onAction = { action -> onAction?.invoke(item.categoryId, action) },
                modifier = Modifier,
            )
        }
        // Trailing space after the last row, added without a key.
        item {
            Spacer(Modifier.height(16.dp))
        }
    }

    // 悬浮拖拽卡片：绝对定位在列表内容层之上
    if (isDragging && draggedItem != null) {
        // Row top when the drag started plus the finger's travel since then. In the offset below,
        // the dp wrapper is undone with .value, so the final y is 12 + overlayOffsetY pixels.
        // Example: a start of 300 and travel of -50 give 262.
        val overlayOffsetY = dragStartOffsetY + dragOffsetY
        val topPadding = 12.dp
        FloatingDragCard(
            item = draggedItem,
            modifier = Modifier
                .offset { IntOffset(x = 0, y = (topPadding + overlayOffsetY.dp).value.roundToInt()) }
                .zIndex(100f)
                .graphicsLayer {
                    // Enlarges the floating card by 2% so it reads as lifted.
                    scaleX = 1.02f
                    scaleY = 1.02f
                },
        )
    }
    } // end Box
}

/**
 * 找出拖拽开始时需要临时折叠的已展开分类 key 集合。
 * L1 拖拽 → 所有已展开且有子项的分类
 * L2 拖拽 → 同一父级下已展开且有子项的分类
 * 其他层级 → 空集合
 */
private fun findMovableKeys(
    items: List<ManagementTreeItemViewData>,
    dragged: ManagementTreeItemViewData,
): Set<String> {
    // Only the dragged item's level decides the set. The dragged item passes its own filter, so if
    // it is expanded its own descendants are hidden too and travel with it unseen. Example:
    // dragging an L2 item under P hides the children of every expanded child of P, the dragged one
    // included. L3 and deeper lock nothing.
    when (dragged.level) {
        1 -> {
            // L1 拖拽：所有已展开的有子项分类
            val movable = items.filter { it.hasChildren && it.isExpanded }
            return movable.map { it.categoryId }.toSet()
        }
        2 -> {
            // L2 拖拽：同一父级下已展开的有子项分类
            val movable = items.filter {
                it.hasChildren && it.isExpanded && it.parentId == dragged.parentId
            }
            return movable.map { it.categoryId }.toSet()
        }
        else -> return emptySet()
    }
}

/**
 * 拖拽排序：在同一父级的兄弟项之间移动拖拽项及其可见子树。
 * [movedId] 是被拖拽项，[targetId] 是要移动到的目标位置项。
 * [moveUp] = true 表示上拖（插入到 target 之前），false 表示下拖（插入到 target 子树之后）。
 */
private fun computeMovedList(
    list: List<ManagementTreeItemViewData>,
    movedId: String,
    targetId: String,
    moveUp: Boolean,
): List<ManagementTreeItemViewData>? {
    // Returns null when nothing should change: the same id twice, an id missing from the list, or
    // items under different parents. Example with siblings A, B, C in [A, A1, B, B1, B2, C]:
    // moving A down onto B removes [A, A1], finds B at index 0, adds B's subtree size 3 and gives
    // [B, B1, B2, A, A1, C]. Moving C up onto B gives [A, A1, C, B, B1, B2].
    if (movedId == targetId) return null
    val movedItem = list.firstOrNull { it.categoryId == movedId } ?: return null
    val targetItem = list.firstOrNull { it.categoryId == targetId } ?: return null
    if (movedItem.parentId != targetItem.parentId) return null

    val movedSubtree = collectSubtreeKeys(list, movedId)
    if (movedSubtree.isEmpty()) return null

    // The moved subtree is taken out first, so the target index below is measured in the shortened
    // list.
    val workList = list.toMutableList()
    val movedItems = workList.filter { it.categoryId in movedSubtree }
    workList.removeAll { it.categoryId in movedSubtree }

    val targetIndex = workList.indexOfFirst { it.categoryId == targetId }
    if (targetIndex == -1) return null

    val insertIndex = if (moveUp) {
        // 上拖：插入到 targetId 之前
        targetIndex
    } else {
        // 下拖：插入到 targetId 子树之后
        targetIndex + collectSubtreeKeys(workList, targetId).size
    }
    // coerceIn keeps the insert position inside 0..size of the shortened list.
    workList.addAll(insertIndex.coerceIn(0, workList.size), movedItems)
    return workList
}

/**
 * 收集分类 id 的可见子树 key（包含自身），使用 ancestorIds 判断子项。
 */
private fun collectSubtreeKeys(
    list: List<ManagementTreeItemViewData>,
    id: String,
): List<String> {
    // Relies on descendants sitting right after their ancestor: scanning stops at the first row
    // whose ancestorIds lack the id. Example: in [B, B1, B2, C], the id B yields [B, B1, B2]. Rows
    // hidden by lockedExpanded are still in the list passed here, so they are counted and moved
    // along.
    val startIndex = list.indexOfFirst { it.categoryId == id }
    if (startIndex == -1) return emptyList()
    val result = mutableListOf(id)
    var i = startIndex + 1
    while (i < list.size && list[i].ancestorIds.contains(id)) {
        result += list[i].categoryId
        i++
    }
    return result
}
