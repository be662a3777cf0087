/*
 * Renders a stateless filter row: a round mode switcher, a thin divider, then a horizontally
 * scrolling strip of pill chips that starts with an "All" chip, followed by one chip per node.
 * isCategoryMode decides which node list and which selected id are shown. It also decides whether
 * a chip click goes to onCategoryClick or onLocationClick, and a null id means "All". The
 * selection and the mode belong to the caller, who must pass new values back in for the highlight
 * to move. A long press on the switcher or on any chip plays long-press haptics and then calls the
 * same onLongPress. The file-wide opt-in covers the experimental Foundation API that
 * combinedClickable depends on.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package com.tc.recordanything.ui.component.listitem

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.Drawables
import com.tc.recordanything.datamodel.model.CategoryNode
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.ui.component.common.guide.guidedAnchor
import org.jetbrains.compose.resources.painterResource

// 快速筛选栏：分类/位置切换 + 水平可滚动胶囊式选项（全部 + 动态列表）
@Composable
fun QuickFilterBar(
    isCategoryMode: Boolean,                  // true=分类模式，false=位置模式
    categories: List<CategoryNode>,           // 分类节点列表
    locations: List<CategoryNode>,            // 位置节点列表
    selectedCategoryId: String?,              // 当前选中分类 ID（null=全部）
    selectedLocationId: String?,              // 当前选中位置 ID（null=全部）
    onToggleMode: () -> Unit,                 // 切换分类/位置模式
    onCategoryClick: (String?) -> Unit,       // 分类选项点击（null=回到全部）
    onLocationClick: (String?) -> Unit,       // 位置选项点击（null=回到全部）
    onLongPress: () -> Unit = {},             // 长按回调
    modifier: Modifier = Modifier,
    guideState: GuideState? = null,           // 引导系统状态（可选）
) {
    // The haptic handle is read once per composition from the CompositionLocal, and every
    // long-press lambda below reuses it.
    val haptic = LocalHapticFeedback.current

    // This bundled long-press action goes only to ModeSwitcher. Both chip lambdas repeat the same
    // two steps inline, so a change to long-press behaviour has to be made in all three places.
    val triggerLongPress: () -> Unit = {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        onLongPress()
    }

    // 当前模式下选中的节点 ID
    val activeParentId = if (isCategoryMode) selectedCategoryId else selectedLocationId
    // 当前模式对应的节点列表
    val currentNodes = if (isCategoryMode) categories else locations

    // The switcher and the divider keep fixed widths, and the LazyRow's weight(1f) takes whatever
    // width is left. Extra chips therefore scroll instead of pushing the switcher out of the row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 模式切换按钮（传入 guideState 时注册引导锚点）
        ModeSwitcher(
            isCategoryMode = isCategoryMode,
            onToggleMode = onToggleMode,
            onLongPress = triggerLongPress,
            guideState = guideState
        )

        // 分隔线
        Box(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .width(1.dp)
                .height(20.dp)
                .background(AppColors.swatch54)
        )

        // 水平可滚动的筛选选项区域
        LazyRow(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(end = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // "全部" 选项
            item {
                // "All" is highlighted only while the active mode's id is null. Tapping it sends
                // null to the current mode's callback alone. For example, in location mode this
                // clears only the location filter and leaves selectedCategoryId as it was.
                QuickFilterChip(
                    label = "全部",
                    selected = activeParentId == null,
                    onLongClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongPress()
                    },
                    onClick = {
                        if (isCategoryMode) onCategoryClick(null) else onLocationClick(null)
                    }
                )
            }

            // 节点选项
            items(
                items = currentNodes,
                key = { it.data.category_id }
            ) { nodeWithChildren ->
                val cat = nodeWithChildren.data
                // Chips are keyed by category_id, and LazyRow rejects duplicate keys, so each id
                // in currentNodes must be unique. Only the nodes in the list get chips, and their
                // children are not shown. Selection is an exact id match: with selectedCategoryId
                // "a" in category mode, the chip for "a" is highlighted and "All" is not.
                QuickFilterChip(
                    label = cat.name,
                    selected = activeParentId == cat.category_id,
                    onLongClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongPress()
                    },
                    onClick = {
                        if (isCategoryMode) onCategoryClick(cat.category_id)
                        else onLocationClick(cat.category_id)
                    }
                )
            }
        }
    }
}

// 模式切换按钮：显示当前模式图标，支持短按切换和长按回调
// 引导接入：传入 guideState 时注册为 quick_filter_switcher 锚点
@Composable
private fun ModeSwitcher(
    isCategoryMode: Boolean,
    onToggleMode: () -> Unit,
    onLongPress: () -> Unit,
    guideState: GuideState?,
) {
    // The circle clip comes before combinedClickable so that the press ripple stays round. The
    // guide anchor is added only when a guideState is passed in, under the fixed id
    // quick_filter_switcher, so without one the switcher behaves as a plain button.
    Box(
        modifier = Modifier
            .size(32.dp)
            .clip(CircleShape)
            .background(Color.Transparent)
            .combinedClickable(
                onClick = onToggleMode,
                onLongClick = onLongPress
            )
            .then(
                if (guideState != null) {
                    Modifier.guidedAnchor(id = "quick_filter_switcher", state = guideState)
                } else Modifier
            ),
        contentAlignment = Alignment.Center
    ) {
        // The icon shows the mode that is active now, while the content description names the
        // action a tap performs, which is switching to the other mode.
        Icon(
            painter = painterResource(
                if (isCategoryMode) Drawables.categoryDefaultIcon.value
                else Drawables.locationListIcon.value
            ),
            contentDescription = if (isCategoryMode) "切换位置" else "切换分类",
            modifier = Modifier.size(20.dp),
            tint = AppColors.swatch1
        )
    }
}

// 快速筛选Chip：胶囊形状，选中时实心主题色背景，未选中时透明背景，高度固定
@Composable
private fun QuickFilterChip(
    label: String,
    selected: Boolean,
    onLongClick: () -> Unit = {},
    onClick: () -> Unit,
) {
    // Each of the three colours animates over 150 ms toward its target, so selecting or
    // deselecting a chip fades the fill, border and text together instead of snapping.
    val backgroundColor by animateColorAsState(
        targetValue = if (selected) AppColors.swatch1 else Color.Transparent,
        animationSpec = tween(150),
        label = "chipBg"
    )
    // The border takes the same colour as the fill when selected, so the selected pill looks
    // solid, and it uses a separate fixed colour when unselected.
    val borderColor by animateColorAsState(
        targetValue = if (selected) AppColors.swatch1 else Color(0xFFE0E0E0),
        animationSpec = tween(150),
        label = "chipBorder"
    )
    // White text is used only on the filled selected state, and the unselected text colour stays
    // readable on the transparent background.
    val textColor by animateColorAsState(
        targetValue = if (selected) Color.White else AppColors.swatch34,
        animationSpec = tween(150),
        label = "chipText"
    )

    // RoundedCornerShape(50) means 50 percent corners, which on a 30 dp high chip gives full
    // semicircular ends. The clip comes before combinedClickable so the ripple keeps the pill
    // shape, while the Surface uses the same shape to draw the fill and the 1 dp border.
    androidx.compose.material3.Surface(
        modifier = Modifier
            .height(30.dp)
            .clip(RoundedCornerShape(50))
            .combinedClickable(
                onClick = onClick,
                onLongClick = onLongClick
            ),
        shape = RoundedCornerShape(50),
        color = backgroundColor,
        border = BorderStroke(1.dp, borderColor)
    ) {
        Box(
            modifier = Modifier.padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center
        ) {
            // The label is kept to one unwrapped line and truncated with an ellipsis only if its
            // width is constrained. Bold weight marks the selected chip alongside the colour
            // change.
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium.copy(
                    fontSize = 12.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                ),
                color = textColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false
            )
        }
    }
}
