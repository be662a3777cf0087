/*
 * Renders a floating menu of StyledMenuItem rows. StyledPopupMenu shows a Popup only while the
 * caller's expanded flag is true, StyledPopupMenuContent animates the white card in, and
 * PopupMenuItemColumn stacks one row per item. Each row reads its press state from its own
 * MutableInteractionSource and uses it to drive its scale and background. A tap runs the item's
 * onClick and then onDismiss, so the caller must clear expanded in onDismiss for the menu to
 * close.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.compose.foundation.interaction.collectIsPressedAsState
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import com.tc.recordanything.ui.component.itemdetail.StyledMenuItem

/**
 * Macaron 风格弹出菜单项
 */
@Composable
private fun MacaroonPopupMenuItem(item: StyledMenuItem, onClick: () -> Unit) {
    // The same source is handed to clickable below, so collectIsPressedAsState sees this row's
    // presses. Since indication is null there is no ripple, and the scale and colour changes are
    // the only press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val rawIsPressed by interactionSource.collectIsPressedAsState()
    val isPressed = rawIsPressed
    // Moves between 1 and 0.95 while pressed. Scale changes only how the row is drawn, not its
    // layout size, so neighbouring rows do not shift.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.95f else 1f
    )

    // Pressed is checked first, so a selected row turns light grey while held and goes back to its
    // 8% alpha tint on release.
    val backgroundColor = when {
        isPressed -> Color(0xFFF0F0F0) // 按压时浅灰
        item.isSelected -> item.color.copy(alpha = 0.08f)
        else -> Color.Transparent
    }

    // Modifier order matters here. Clip comes before background so the fill gets rounded corners,
    // and clickable comes before padding so the 10dp padding is part of the touch area.
    Row(
        modifier = Modifier
            .scale(scale)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(backgroundColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) { onClick() }
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 图标容器
        item.icon?.let { iconRes ->
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(
                        color = item.color.copy(alpha = if (item.isSelected) 0.2f else 0.1f),
                        shape = RoundedCornerShape(10.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = item.color
                )
            }
        }

        // The spacer is added even when icon is null, so a title without an icon still starts 12dp
        // further in.
        Spacer(Modifier.width(12.dp))

        // 标题
        Text(
            text = item.title,
            modifier = Modifier.weight(1f),
            color = if (item.isSelected) item.color else Color(0xFF555555),
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 14.sp,
                fontWeight = if (item.isSelected) FontWeight.Bold else FontWeight.Medium
            )
        )

        // 选中标记
        if (item.isSelected) {
            // The title takes weight(1f), which pushes this check mark to the row's far end.
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = item.color
            )
        }
    }
}

/**
 * 统一风格化弹出菜单
 * 使用 Popup 实现精确定位，使用 InteractionSource 实现按压反馈
 *
 * @param expanded 是否展开
 * @param onDismiss 关闭回调
 * @param items 菜单项列表
 * @param offset 菜单偏移量
 * @param alignment 菜单对齐方式
 * @param width 菜单宽度
 */
@Composable
internal fun StyledPopupMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    items: List<StyledMenuItem>,
    offset: IntOffset = IntOffset.Zero,
    alignment: Alignment = Alignment.TopStart,
    width: Dp = 180.dp
) {
    // When expanded becomes false the Popup leaves composition and the content's Animatables are
    // dropped, so the entry animation plays again on each opening.
    if (expanded) {
        // Because focusable is true, the popup takes focus, and back presses or taps outside it
        // call onDismissRequest.
        Popup(
            alignment = alignment,
            offset = offset,
            onDismissRequest = onDismiss,
            properties = PopupProperties(focusable = true)
        ) {
            StyledPopupMenuContent(
                width = width,
                items = items,
                onDismiss = onDismiss
            )
        }
    }
}

/**
 * 弹出菜单内容容器
 */
@Composable
private fun StyledPopupMenuContent(
    width: Dp,
    items: List<StyledMenuItem>,
    onDismiss: () -> Unit
) {
    // 入场动画
    val enterAlpha = remember { Animatable(0f) }
    // The card starts at 80% size and alpha 0 and grows from its centre.
    val enterScale = remember { Animatable(0.8f) }

    // Keyed on Unit, this effect runs once each time the content enters composition. The two
    // launches run in parallel: alpha uses damping 1 and never overshoots, while scale uses
    // damping 0.6, briefly passing 1 before settling, which gives the bounce.
    LaunchedEffect(Unit) {
        launch {
            enterAlpha.animateTo(
                targetValue = 1f,
                animationSpec = spring(
                    stiffness = Spring.StiffnessMedium,
                    dampingRatio = 1f
                )
            )
        }
        launch {
            enterScale.animateTo(
                targetValue = 1f,
                animationSpec = spring(
                    stiffness = Spring.StiffnessMedium,
                    dampingRatio = 0.6f
                )
            )
        }
    }

    // Alpha and scale are applied before shadow, so the shadow fades and grows together with the
    // card.
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = Color.White,
        border = BorderStroke(0.5.dp, Color(0xFFF0F0F0)),
        modifier = Modifier
            .width(width)
            .alpha(enterAlpha.value)
            .scale(enterScale.value)
            .shadow(
                elevation = 24.dp,
                shape = RoundedCornerShape(20.dp),
                ambientColor = Color(0xFF9E9E9E).copy(alpha = 0.25f),
                spotColor = Color(0xFF616161).copy(alpha = 0.35f)
            )
    ) {
        PopupMenuItemColumn(items, onDismiss)
    }
}

/**
 * 弹出菜单项列
 */
@Composable
private fun PopupMenuItemColumn(
    items: List<StyledMenuItem>,
    onDismiss: () -> Unit
) {
    // Rows are spaced 4dp apart and fill the width left after 6dp side padding. For example, the
    // default 180dp menu gives 168dp rows.
    Column(
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Rows are composed in list order. An empty list leaves a card holding only its 16dp of
        // vertical padding.
        items.forEach { item ->
            MacaroonPopupMenuItem(
                item = item,
                onClick = { onPopupMenuItemClick(item, onDismiss) }
            )
        }
    }
}

/**
 * 弹出菜单项点击处理
 */
private fun onPopupMenuItemClick(item: StyledMenuItem, onDismiss: () -> Unit) {
    // The item's action runs before dismissal, and every click closes the menu, even a click on
    // the row that is already selected.
    item.onClick()
    onDismiss()
}
