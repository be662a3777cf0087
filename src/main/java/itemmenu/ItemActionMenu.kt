/*
 * Builds a modal dialog of colored action tiles for a single item, so the caller can pick an
 * operation such as edit, use, archive, copy, create, discard, delete or restore. ItemActionMenu
 * chooses which tiles appear from the item's archived flag, status, type and open date, and from
 * the isNewItem flag. Each tile is drawn by ActionMenuItem and passes its tap straight to the
 * matching caller callback. Apart from two remembered flags the dialog keeps no state. Tile taps
 * never call onDismiss, so closing the dialog after an action is up to the caller, while an
 * outside tap and the cancel button both go to onDismiss.
 */
package itemmenu

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import app.resources.DrawableResourceScope
import app.resources.Drawables

import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.AppColors.AccentPalette
import com.tc.recordanything.ui.component.common.AppColors.DangerPalette
import com.tc.recordanything.ui.component.common.AppColors.InfoPalette
import com.tc.recordanything.ui.component.common.AppColors.MutedPalette
import com.tc.recordanything.ui.component.common.AppColors.NeutralPalette
import com.tc.recordanything.ui.component.common.AppColors.SubtlePalette
import com.tc.recordanything.ui.component.common.AppColors.SuccessPalette
import com.tc.recordanything.ui.component.common.AppColors.WarningPalette
import com.tc.recordanything.util.log.LogUtil

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

import product.Item

/**
 * Draws one tile with a fixed height of 80dp and rounded corners, and takes its width from the
 * caller's modifier, which is applied first; in this file that modifier is always weight(1f)
 * inside a Row, so the tiles in a row share its width equally. When both icon sources are given
 * the drawable wins, and when neither is given the icon circle stays empty but the label is still
 * shown.
 */
@Composable
fun ActionMenuItem(
    icon: DrawableResource? = null,
    imageVector: ImageVector? = null,
    label: String,
    containerColor: Color,
    contentColor: Color,
    labelColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Order matters in this chain: shadow comes before clip so the shadow is drawn outside the
    // clipped area, clip comes before background so the fill gets the 16dp rounded corners, and
    // clickable comes after clip so the touch ripple stays inside the rounded shape.
    Box(
        modifier = modifier
            .height(80.dp)
            .shadow(
                elevation = 2.dp,
                shape = RoundedCornerShape(16.dp)
            )
            .clip(RoundedCornerShape(16.dp))
            .background(containerColor)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // Centers the icon circle above the label with an 8dp gap; the outer Box then centers this
        // whole group inside the 80dp tile.
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 图标容器
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(contentColor.copy(alpha = 0.1f)),
                contentAlignment = Alignment.Center
            ) {
                // The when has no else branch, so if icon and imageVector are both null nothing is
                // drawn inside the 36dp circle, which still shows its faint tint.
                when {
                    // The drawable resource is loaded through painterResource and tinted with
                    // contentColor, the same color the circle behind it uses at 10% alpha, so the
                    // icon and its backdrop share one palette.
                    icon != null -> {
                        Icon(
                            painter = painterResource(icon),
                            contentDescription = label,
                            modifier = Modifier.size(20.dp),
                            tint = contentColor
                        )
                    }

                    // Used only when icon is null, and drawn at the same 20dp size and tint so
                    // both icon sources look alike.
                    imageVector != null -> {
                        Icon(
                            imageVector = imageVector,
                            contentDescription = label,
                            modifier = Modifier.size(20.dp),
                            tint = contentColor
                        )
                    }
                }
            }

            // 标签
            Text(
                text = label,
                color = labelColor,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Shows the action dialog for item. isArchived is true when archived equals 1L or status equals
 * -8000L, and either condition alone is enough: for example archived 0 with status -8000 still
 * counts as archived and gets the short menu. That flag is remembered with archived and status as
 * keys, so it is recomputed only when one of those two fields changes. The archived layout is a
 * single row of copy, delete and restore. Otherwise there are three rows: edit, use and archive;
 * an optional adjust-open-date tile, copy and new; then discard and delete.
 */
@Composable
fun ItemActionMenu(
    isEditable: Boolean,
    isNewItem: Boolean,
    item: Item,
    onEdit: () -> Unit,
    onNewCreate: () -> Unit,
    onCopy: () -> Unit,
    onUse: () -> Unit,
    onDiscard: () -> Unit,
    onDelete: () -> Unit,
    onArchive: () -> Unit,
    onRestore: () -> Unit,
    onAIInput: () -> Unit,
    onAdjustOpenDate: () -> Unit,
    onDismiss: () -> Unit
) {
    // 判断物品是否已归档
    val isArchived = remember(item.archived, item.status) { item.archived == 1L || item.status == -8000L }

    // 判断是否显示调整开封日期按钮
    val showAdjustOpenDate = remember(item) {
        // Requires item_type_id to be exactly 0 and open_date to be non-null and above zero. A
        // null open_date makes the let return null, and null == true is false, so null, 0 and
        // negative dates all hide the tile, while a date of 5 with type 0 shows it. The block is
        // keyed on the whole item, so it runs again whenever the item changes by equality.
        val show = item.item_type_id == 0L && item.open_date?.let { it > 0L } == true
        // The log sits inside the remember block, so it is written only when the flag is computed
        // again, not on every recomposition.
        LogUtil.logger.debug("ItemActionMenu", "showAdjustOpenDate: $show")
        // The block's last expression becomes the remembered value.
        show
    }

    // Sends the dialog's own dismiss requests to the same onDismiss as the cancel button, so there
    // is one close path however the user leaves.
    Dialog(onDismissRequest = onDismiss) {
        // Fills the dialog width and grows to fit its content, with a vertical gradient from
        // swatch5 to swatch6 clipped to 24dp corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .clip(RoundedCornerShape(24.dp))
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            AppColors.instance.swatch5,
                            AppColors.instance.swatch6
                        )
                    )
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Content is start-aligned, and only the title overrides this with its own centered
            // align.
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // 标题
                Text(
                    text = "物品操作",
                    color = AppColors.instance.swatch32,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    style = MaterialTheme.typography.headlineSmall
                )

                // Separates the title from the tile area; the tile rows themselves are spaced 12dp
                // apart by the column below.
                Spacer(modifier = Modifier.height(24.dp))

                // 操作按钮区域
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // In the archived branch isNewItem and showAdjustOpenDate are not read, and
                    // edit, use, archive, discard, new and adjust-open-date are never offered.
                    // Restore appears only here and archive only in the other branch, so exactly
                    // one of the two is shown for any item.
                    if (isArchived) {
                        // 已归档物品的操作按钮，带标签
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // 复制
                            ActionMenuItem(
                                icon = Drawables.copyCreateIcon.value,
                                imageVector = null,
                                label = "拷贝",
                                containerColor = NeutralPalette.base,
                                contentColor = NeutralPalette.main,
                                labelColor = NeutralPalette.dark,
                                onClick = onCopy,
                                modifier = Modifier.weight(1f)
                            )

                            // 删除
                            ActionMenuItem(
                                icon = Drawables.deleteCommandIcon.value,
                                imageVector = null,
                                label = "删除",
                                containerColor = InfoPalette.base,
                                contentColor = InfoPalette.main,
                                labelColor = InfoPalette.dark,
                                onClick = onDelete,
                                modifier = Modifier.weight(1f)
                            )

                            // 恢复使用
                            ActionMenuItem(
                                icon = Drawables.restoreCommandIcon.value,
                                imageVector = null,
                                label = "恢复使用",
                                containerColor = SubtlePalette.base,
                                contentColor = SubtlePalette.main,
                                labelColor = SubtlePalette.dark,
                                onClick = onRestore,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    } else {
                        // 普通ItemList 的操作按钮，第一行：编辑、使用、归档
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Edit and archive show whenever the item is not archived; the
                            // isNewItem flag only hides the adjust-open-date tile.
                            ActionMenuItem(
                                icon = Drawables.editCommandIcon.value,
                                imageVector = null,
                                label = "编辑",
                                containerColor = DangerPalette.base,
                                contentColor = DangerPalette.main,
                                labelColor = DangerPalette.dark,
                                onClick = onEdit,
                                modifier = Modifier.weight(1f)
                            )

                            // Passes the tap to onUse without closing the dialog, in the same way
                            // as every other tile.
                            ActionMenuItem(
                                icon = Drawables.useCommandIcon.value,
                                imageVector = null,
                                label = "使用",
                                containerColor = SubtlePalette.base,
                                contentColor = SubtlePalette.main,
                                labelColor = SubtlePalette.dark,
                                onClick = onUse,
                                modifier = Modifier.weight(1f)
                            )

                            // The third tile in the first row; because all three tiles carry
                            // weight(1f), each one takes a third of the row width after the 12dp
                            // gaps.
                            ActionMenuItem(
                                icon = Drawables.archiveCommandIcon.value,
                                imageVector = null,
                                label = "归档",
                                containerColor = MutedPalette.base,
                                contentColor = MutedPalette.main,
                                labelColor = MutedPalette.dark,
                                onClick = onArchive,
                                modifier = Modifier.weight(1f)
                            )
                        }

                        // 第二行：调整开封日期(条件)、拷贝、新建
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // 根据条件决定是否显示"调整开封日期"按钮
                            if (showAdjustOpenDate && !isNewItem) {
                                // This tile is left out entirely, not disabled, when the item is
                                // new or the open-date rule fails. The row then holds two tiles
                                // instead of three, and because each tile takes weight(1f), copy
                                // and new each widen to half the row.
                                ActionMenuItem(
                                    icon = Drawables.adjustOpenDateIcon.value,
                                    imageVector = null,
                                    label = "调整开封",
                                    containerColor = AccentPalette.base,
                                    contentColor = AccentPalette.main,
                                    labelColor = AccentPalette.dark,
                                    onClick = { onAdjustOpenDate() },
                                    modifier = Modifier.weight(1f)
                                )
                            }

                            // 拷贝
                            ActionMenuItem(
                                icon = Drawables.copyCreateIcon.value,
                                imageVector = null,
                                label = "拷贝",
                                containerColor = NeutralPalette.base,
                                contentColor = NeutralPalette.main,
                                labelColor = NeutralPalette.dark,
                                onClick = onCopy,
                                modifier = Modifier.weight(1f)
                            )

                            // 新建
                            ActionMenuItem(
                                icon = Drawables.createNewIcon.value,
                                imageVector = null,
                                label = "新建",
                                containerColor = SuccessPalette.base,
                                contentColor = SuccessPalette.main,
                                labelColor = SuccessPalette.dark,
                                onClick = onNewCreate,
                                modifier = Modifier.weight(1f)
                            )
                        }

                        // 第三行：丢弃、删除
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // 丢弃
                            ActionMenuItem(
                                icon = Drawables.discardCommandIcon.value,
                                imageVector = null,
                                label = "丢弃",
                                containerColor = WarningPalette.base,
                                contentColor = WarningPalette.main,
                                labelColor = WarningPalette.dark,
                                onClick = onDiscard,
                                modifier = Modifier.weight(1f)
                            )

                            // 删除
                            ActionMenuItem(
                                icon = Drawables.deleteCommandIcon.value,
                                imageVector = null,
                                label = "删除",
                                containerColor = InfoPalette.base,
                                contentColor = InfoPalette.main,
                                labelColor = InfoPalette.dark,
                                onClick = onDelete,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }

                // Separates the tile area from the cancel button; this gap is smaller than the
                // 24dp gap under the title.
                Spacer(modifier = Modifier.height(16.dp))

                // 取消按钮
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = AppColors.instance.swatch34
                    )
                ) {
                    // The cancel button only calls onDismiss and triggers no item action, so
                    // backing out through it does the same as tapping outside the dialog.
                    Text(
                        "取消",
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}
