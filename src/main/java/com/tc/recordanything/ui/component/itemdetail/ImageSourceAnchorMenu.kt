/*
 * Shows a two-option picker, camera or gallery, as a popup placed next to an anchor rectangle,
 * optionally over a dimming scrim that dismisses on tap. ImageSourceAnchorMenu owns the fade and
 * scale animations and the popup offset. It passes the current animation values down to
 * ImageSourceAnchorMenuContent, which wraps ImageSourceMenuSheet, which builds one
 * ImageSourceMenuItem per option. The offset comes from calculatePopupPosition, which needs the
 * container size; that size is recorded only after the first frame, so the first placement uses an
 * empty window and is recomputed once the size arrives. Each item click runs its callback and then
 * onDismiss.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import app.resources.Drawables
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * 锚定图标按钮的图片来源菜单 (anchored below button)
 */
@Composable
fun ImageSourceAnchorMenu(
    visible: Boolean,
    onDismiss: () -> Unit,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    anchorBounds: Rect,
    offset: DpOffset = DpOffset(0.dp, 4.dp),
    menuHeight: Dp = 160.dp,
    scrimColor: Color = Color.Black.copy(alpha = 0.4f),
    showScrim: Boolean = true
) {
    // Returning early removes the whole menu from composition, including the remembered
    // Animatables, so showing it again starts every animation from its initial value.
    if (!visible) return

    val density = LocalDensity.current
    // Scrim opacity from 0 to 1, read by the scrim's alpha modifier.
    val overlayAlpha = remember { Animatable(0f) }
    LaunchedEffect(visible) {
        if (visible) overlayAlpha.animateTo(1f, tween(200))
        else overlayAlpha.animateTo(0f, tween(150))
    }

    // The card starts invisible at 95% size and springs to full opacity and size; the two launches
    // run concurrently, so alpha and scale settle independently with different damping.
    val enterAlpha = remember { Animatable(0f) }
    val enterScale = remember { Animatable(0.95f) }
    LaunchedEffect(visible) {
        if (!visible) {
            enterAlpha.animateTo(0f, tween(150))
            enterScale.animateTo(0.95f, tween(150))
            overlayAlpha.animateTo(0f, tween(200))
        } else {
            overlayAlpha.animateTo(1f, tween(200))
            launch { enterAlpha.animateTo(1f, spring(dampingRatio = 0.6f)) }
            launch { enterScale.animateTo(1f, spring(dampingRatio = 0.7f)) }
        }
    }

    // Size of the full-screen container in pixels; it stays Rect.Zero until the first-frame effect
    // below fills it in.
    var rootBounds by remember { mutableStateOf(Rect.Zero) }
    // Recomputed whenever anchorBounds, rootBounds or density changes.
    val popupOffset: IntOffset by remember(anchorBounds, rootBounds, density) {
        derivedStateOf { calculatePopupPosition(anchorBounds, rootBounds, menuHeight, offset, density) }
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {

        // 等待首帧后记录根容器范围
        LaunchedEffect(Unit) {
            // Suspends until the next frame, then records a rect with its top-left at 0,0 and the
            // box's maxWidth and maxHeight in pixels.
            withFrameNanos { }
            rootBounds = Rect(
                0f,
                0f,
                constraints.maxWidth.toFloat(),
                constraints.maxHeight.toFloat()
            )
        }

        // Scrim
        if (showScrim) {
            // Clicks show no ripple, and tapping anywhere on the dimmed area calls onDismiss.
            // Alpha is applied before background, so the scrim colour fades with overlayAlpha.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(overlayAlpha.value)
                    .background(scrimColor)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onDismiss
                    )
            )
        }

        // The offset is measured from the top-start corner of this full-size box. The popup is
        // focusable, and its dismiss requests are routed to onDismiss.
        Popup(
            alignment = Alignment.TopStart,
            offset = IntOffset(popupOffset.x, popupOffset.y),
            onDismissRequest = onDismiss,
            properties = PopupProperties(focusable = true)
        ) {
            ImageSourceAnchorMenuContent(
                enterAlpha = enterAlpha.value,
                enterScale = enterScale.value,
                onCameraClick = onCameraClick,
                onGalleryClick = onGalleryClick,
                onDismiss = onDismiss
            )
        }
    }
}

/**
 * 锚定菜单内容
 */
@Composable
private fun ImageSourceAnchorMenuContent(
    enterAlpha: Float,
    enterScale: Float,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onDismiss: () -> Unit
) {
    val cornerRadius = 16.dp

    // The fixed 180dp width is the same width calculatePopupPosition assumes when centring and
    // clamping, so the two must change together. Alpha and scale come from the parent's enter
    // animations.
    Surface(
        modifier = Modifier
            .width(180.dp)
            .alpha(enterAlpha)
            .scale(enterScale)
            .shadow(
                elevation = 8.dp,
                shape = RoundedCornerShape(cornerRadius),
                clip = false
            ),
        shape = RoundedCornerShape(cornerRadius),
        color = Color.White,
        tonalElevation = 8.dp
    ) {
        ImageSourceMenuSheet(
            onCameraClick = onCameraClick,
            onGalleryClick = onGalleryClick,
            onDismiss = onDismiss
        )
    }
}

/**
 * 锚定菜单内部列表项
 */
@Composable
private fun ImageSourceMenuSheet(
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onDismiss: () -> Unit
) {
    Column(
        modifier = Modifier.padding(vertical = 8.dp)
    ) {
        Text(
            text = "选择图片来源",
            style = MaterialTheme.typography.titleMedium.copy(
                fontWeight = FontWeight.SemiBold
            ),
            color = Color(0xFF333333),
            modifier = Modifier.padding(start = 20.dp, top = 12.dp, bottom = 8.dp)
        )

        // The labels also serve as keys in the click dispatch below. A label renamed here but not
        // in the when branches would no longer fire its callback, while onDismiss would still run.
        val items = listOf(
            "拍照" to Drawables.cameraIcon.value,
            "从相册选择" to Drawables.photoLibraryIcon.value
        )

        // isLast suppresses the divider under the final entry, so two items produce one divider.
        items.forEachIndexed { index, (label, icon) ->
            ImageSourceMenuItem(
                label = label,
                icon = icon,
                onClick = {
                    when (label) {
                        "拍照" -> onCameraClick()
                        "从相册选择" -> onGalleryClick()
                    }
                    onDismiss()
                },
                isLast = index == items.lastIndex
            )
        }
    }
}

@Composable
private fun ImageSourceMenuItem(
    label: String,
    icon: DrawableResource,
    onClick: () -> Unit,
    isLast: Boolean
) {
    // Each item owns its interaction source, so its press state drives the scale and highlight
    // animations without a ripple.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // While pressed, the item shrinks to 98% using the default spring and returns to full size on
    // release.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.98f else 1f
    )
    // The highlight alpha moves between 0 and 0.04 over 100 ms as a press starts and ends.
    val alpha by animateFloatAsState(
        targetValue = if (isPressed) 0.04f else 0f,
        animationSpec = tween(100)
    )

    // Scale comes first, so the whole item shrinks, including its padding and divider. The
    // background sits outside the padding, so it covers the full padded area.
    Column(
        modifier = Modifier
            .scale(scale)
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .background(Color.White.copy(alpha = alpha))
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = FontWeight.Medium
                ),
                color = Color(0xFF333333)
            )
        }
        // The divider is indented 32dp from the item's padded start.
        if (!isLast) {
            Spacer(modifier = Modifier.height(8.dp))
            Divider(
                modifier = Modifier.padding(start = 32.dp),
                color = Color(0xFFEEEEEE),
                thickness = 0.5.dp
            )
        }
    }
}

/**
 * 计算锚定菜单位置：优先在图标下方，左右居中，留出空间
 */
private fun calculatePopupPosition(
    anchorRect: Rect,
    windowBounds: Rect,
    menuHeight: Dp,
    offset: DpOffset,
    density: Density
): IntOffset {
    // menuHeight is the caller-supplied value, not measured from the content, so the above/below
    // choice depends on it matching the real menu.
    val menuHeightPx = with(density) { menuHeight.toPx() }
    val offsetXPx = with(density) { offset.x.toPx() }
    val offsetYPx = with(density) { offset.y.toPx() }

    // Y positions are taken relative to windowBounds.top. X uses anchorRect directly and subtracts
    // windowBounds.left only at the end.
    val anchorBottom = anchorRect.bottom - windowBounds.top
    val anchorCenterX = anchorRect.left + anchorRect.width / 2f

    // 优先尝试显示在下方，如果放不下则显示在上方；都放不下则选择空间较大的一侧
    val belowSpace = windowBounds.bottom - (anchorRect.bottom + offsetYPx + menuHeightPx)
    // At density 1, take a window of 0,0,1080,2000, an offset y of 4 and a height of 160. An
    // anchor spanning top 1900 to bottom 1960 gives belowSpace -124 and aboveSpace 1736.
    val aboveSpace = anchorRect.top - offsetYPx - menuHeightPx - windowBounds.top

    // The choice is below if the menu fits, else above if it fits, else the side with more room.
    // In the example, finalY becomes 1900 - 160 - 4 = 1736. While rootBounds is still Rect.Zero,
    // belowSpace is negative for any anchor with a non-negative bottom.
    val finalY = when {
        belowSpace >= 0 -> anchorBottom + offsetYPx
        aboveSpace >= 0 -> anchorRect.top - windowBounds.top - menuHeightPx - offsetYPx
        belowSpace > aboveSpace -> anchorBottom + offsetYPx
        else -> anchorRect.top - windowBounds.top - menuHeightPx - offsetYPx
    }

    // 以图标中心对齐菜单中心，并限制在窗口内（菜单宽度180dp）
    val minWidthPx = with(density) { 180.dp.toPx() }
    // Centres the 180dp menu on the anchor's horizontal centre. An anchor from left 1000 to right
    // 1060 has centre 1030, giving targetLeft 940.
    val targetLeft = anchorCenterX - minWidthPx / 2f
    // The left edge is checked first, so a window narrower than the menu pins the menu to the left
    // edge. In the example, 940 + 180 exceeds 1080, so clampedLeft becomes 900.
    val clampedLeft = when {
        targetLeft < windowBounds.left -> windowBounds.left
        targetLeft + minWidthPx > windowBounds.right -> windowBounds.right - minWidthPx
        else -> targetLeft
    }

    // offset.x is added after clamping, so it shifts the menu from the clamped position. toInt
    // truncates both coordinates toward zero.
    return IntOffset(
        x = (clampedLeft - windowBounds.left + offsetXPx).toInt(),
        y = finalY.toInt()
    )
}
