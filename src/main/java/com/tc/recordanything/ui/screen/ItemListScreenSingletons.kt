/*
 * Holds ready-made Compose UI pieces for the item list screen: a search hint, a drag-handle bar,
 * toolbar icons, a dropdown arrow, discard-confirmation texts and button labels. Each piece is a
 * private composable wrapped by a public lambda val. Because the vals live in an object, every
 * read returns the same lambda instance, so callers can pass an unchanging reference into slot
 * parameters. The RowScope lambdas fit button content slots; the receiver-less ones fit any plain
 * composable slot.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import androidx.compose.material.icons.filled.ArrowDropDown

import app.resources.Res
import app.resources.picShowModeIcon
import app.resources.refreshBtnIcon

import com.tc.recordanything.ui.component.common.AppColors

import org.jetbrains.compose.resources.painterResource

import androidx.compose.material.icons.Icons

/**
 * 物品列表页面复用的 Composable lambda。
 */
internal object ItemListScreenSingletons {

    @Composable
    private fun NameHintText() {
        // Placeholder text for the search field, colored from the shared AppColors palette rather
        // than the theme.
        Text("名称/条码/备注…", color = AppColors.swatch36)
    }

    @Composable
    private fun IndicatorBox() {
        // The outer box spans the full width with 8dp vertical padding, so the bar is centered
        // horizontally with space above and below.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The corner radius is half the 4dp height, which makes fully rounded ends; clip comes
            // before background so the fill follows the rounded shape.
            Box(
                modifier = Modifier
                    .width(36.dp)
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color(0xFFC6C6C8)),
            )
        }
    }

    @Composable
    private fun ImageModeIcon() {
        // The image-mode and refresh icons share a 24dp size and the swatch13 tint, so they match
        // side by side.
        Icon(
            painter = painterResource(Res.drawable.picShowModeIcon),
            contentDescription = "图片显示模式",
            modifier = Modifier.size(24.dp),
            tint = AppColors.swatch13,
        )
    }

    @Composable
    private fun RefreshIcon() {
        Icon(
            painter = painterResource(Res.drawable.refreshBtnIcon),
            contentDescription = "刷新",
            modifier = Modifier.size(24.dp),
            tint = AppColors.swatch13,
        )
    }

    @Composable
    private fun TrailingIcon() {
        // The content description is null, so accessibility services treat the arrow as
        // decorative.
        Icon(
            Icons.Default.ArrowDropDown,
            contentDescription = null,
            tint = AppColors.swatch55,
        )
    }

    @Composable
    private fun ConfirmDiscardText() {
        // Uses the theme's error color to mark the destructive confirm action.
        Text(text = "确认丢弃", color = MaterialTheme.colorScheme.error)
    }

    @Composable
    private fun DiscardWarningText() {
        // The wording tells the user the item is only flagged as discarded and its data is kept.
        Text("当物品未用完扔掉时可以标记【已丢弃】，确定要丢弃物品吗？物品将被标记为已丢弃状态，但数据仍会保留。")
    }

    // 以下为 RowScope 上的按钮文字
    val resetButtonLambda: @Composable RowScope.() -> Unit = { ResetButtonText() }
    /**
     * The RowScope receiver matches the Material3 button content slot type; the private label
     * functions are RowScope extensions only so they can be called here.
     */
    val discardButtonLambda: @Composable RowScope.() -> Unit = { DiscardButtonText() }
    val cancelButtonLambda: @Composable RowScope.() -> Unit = { CancelButtonText() }

    @Composable
    private fun RowScope.ResetButtonText() {
        // Only the reset label overrides the style, using labelLarge with Medium weight; the other
        // two labels use the default text style.
        Text(
            "重置",
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium),
        )
    }

    @Composable
    private fun RowScope.DiscardButtonText() {
        Text("丢弃")
    }

    @Composable
    private fun RowScope.CancelButtonText() {
        Text("取消")
    }

    /**
     * These lambdas have no receiver, for slots that take a plain composable.
     */
    val confirmDiscardLambda: @Composable () -> Unit = { ConfirmDiscardText() }
    val refreshIconLambda: @Composable () -> Unit = { RefreshIcon() }
    val trailingIconLambda: @Composable () -> Unit = { TrailingIcon() }
    val indicatorBoxLambda: @Composable () -> Unit = { IndicatorBox() }
    val imageModeIconLambda: @Composable () -> Unit = { ImageModeIcon() }
    val nameHintLambda: @Composable () -> Unit = { NameHintText() }
    val discardWarningLambda: @Composable () -> Unit = { DiscardWarningText() }
}
