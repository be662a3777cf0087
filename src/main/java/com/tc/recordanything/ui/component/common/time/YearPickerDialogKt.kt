/*
 * Shows a modal dialog for picking a year from 1990 to 2100, or 0 to mean all years, laid out as a
 * three-column grid of rounded cards. YearPickerDialog owns the grid state and scrolls once on
 * open so that initYear is in view. It draws each year with MacaronYearCard and uses a separate
 * chip for the all-years choice. The dialog keeps no selection of its own: a tap reports the value
 * through onYearSelected and then calls onDismiss, so the caller must feed the new value back as
 * initYear.
 */
package com.tc.recordanything.ui.component.common.time

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.tc.recordanything.ui.component.common.AppColors

/**
 * 关键点：
 * - 使用 LazyVerticalGrid（LazyGridState）展示年份；
 * - 打开时在 LaunchedEffect 中滚动到选中年份附近；
 * - 列数固定 3 列，网格化展示；
 * - “全部年份”为特殊项，作为独立卡片展示并可单独点击置 0。
 */

@Composable
fun MacaronYearCard(year: Int, selected: Boolean, onClick: () -> Unit) {
    // Only unselected cards take their color from TimeColorPalette, keyed on the year. The
    // selected card always uses swatch1, so the highlight looks the same whatever the year.
    val bgColor: Color = if (selected) AppColors.swatch1 else TimeColorPalette.colorAt(year)
    val contentColor = if (selected) Color.White else AppColors.swatch32.copy(alpha = 0.8f)
    // Selection is shown by shadow, weight and color together; unselected cards lie flat.
    val elevation = if (selected) 6.dp else 0.dp
    val weight = if (selected) FontWeight.Bold else FontWeight.Normal

    val shape = RoundedCornerShape(16.dp)
    // The card's height comes from its grid column width through aspectRatio 1.8. Clip comes
    // before clickable so the ripple stays inside the rounded shape.
    Surface(
        modifier = Modifier
            .aspectRatio(1.8f)
            .clip(shape)
            .clickable(onClick = onClick),
        color = bgColor,
        contentColor = contentColor,
        shape = shape,
        shadowElevation = elevation
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = "$year",
                fontWeight = weight,
                fontSize = 18.sp,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

/**
 * The only shown caller of MacaronYearCard. initYear drives both the highlight and the header.
 */
@Composable
fun YearPickerDialog(
    initYear: Int,
    onYearSelected: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    // 仅包含真实年份，“全部年份”单独展示
    val years: List<Int> = remember { (1990..2100).toList() }

    // 使用 LazyGridState 管理滚动
    val gridState = rememberLazyGridState()

    // 打开时滚动到选中年份附近
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once while the dialog stays in composition, so a later change
        // to initYear does not scroll again. For 0, or any year outside the list, indexOf gives
        // -1, no scroll happens and the grid starts at 1990.
        val idx = years.indexOf(initYear)
        // Example: 2025 has index 35, so the grid scrolls to item 32. The row of 30–32 sits at the
        // top and 2025's row of 33–35 appears just below it. For 1991 the index is 1, and the
        // result is held at 0.
        if (idx >= 0) {
            // 向前偏移 3 项，使选中年份不贴在顶部
            gridState.scrollToItem((idx - 3).coerceAtLeast(0))
        }
    }

    // Tapping outside the dialog or pressing back calls onDismiss without calling onYearSelected.
    Dialog(onDismissRequest = onDismiss) {
        val shape = RoundedCornerShape(28.dp)
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .shadow(elevation = 12.dp, shape = shape),
            shape = shape,
            color = AppColors.swatch16,
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(24.dp)) {
                // 头部文案：“选择年份”及当前选择的年份或“全部年份”
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(
                            text = "选择年份",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelLarge
                        )
                        // The header echoes initYear, not a pending choice, because any pick
                        // closes the dialog at once.
                        Text(
                            text = if (initYear == 0) "全部年份" else "$initYear",
                            color = AppColors.swatch1,
                            style = MaterialTheme.typography.headlineMedium.copy(
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 1.sp
                            )
                        )
                    }
                }
                Spacer(Modifier.height(20.dp))

                // 固定列数网格：3 列，调用 LazyVerticalGrid
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    state = gridState,
                    modifier = Modifier.height(320.dp), // 固定容器高度，内部滚动、稳定尺寸
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // 年份卡片
                    items(items = years) { year ->
                        val selected = year == initYear
                        // The list never holds 0, so no card is highlighted in all-years mode;
                        // only the chip below is.
                        MacaronYearCard(
                            year = year,
                            selected = selected,
                            onClick = {
                                onYearSelected(year)
                                onDismiss()
                            }
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))

                // 底部控制条：左侧“全部年份”，右侧“取消”
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // “全部年份”为常驻操作项，独立置左
                    Surface(
                        modifier = Modifier
                            .clip(RoundedCornerShape(20.dp))
                            .clickable {
                                // 0 is the value that means all years. onYearSelected runs before
                                // onDismiss, so the caller gets the value before it closes the
                                // dialog.
                                onYearSelected(0)
                                onDismiss()
                            },
                        shape = RoundedCornerShape(20.dp),
                        color = if (initYear == 0) AppColors.swatch1 else AppColors.swatch16,
                        contentColor = if (initYear == 0) Color.White else AppColors.swatch1,
                        shadowElevation = if (initYear == 0) 4.dp else 1.dp
                    ) {
                        Text(
                            text = "全部年份",
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                            fontWeight = if (initYear == 0) FontWeight.Bold else FontWeight.Medium,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }

                    // 取消按钮置右
                    TextButton(onClick = onDismiss, shape = RoundedCornerShape(12.dp)) {
                        // Cancel only calls onDismiss and leaves the caller's year unchanged.
                        Text("取消")
                    }
                }
            }
        }
    }
}
