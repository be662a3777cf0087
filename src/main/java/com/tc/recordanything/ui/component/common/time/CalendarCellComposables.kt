/*
 * Renders the content of one calendar day cell from a CalendarCellConfig: the day's summaries are
 * drawn as up to three compact item cards stacked top to bottom, followed by a small badge
 * counting the rest when there are more than three. cellConfigContent builds the layout and hands
 * the card drawing to renderChips, which applies the same three-item cap the badge count assumes.
 * Two lambdas with the same signature expose this renderer and a no-op placeholder, so a caller
 * can pick either one.
 */
@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.tc.recordanything.ui.component.common.time

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no state, so both lambdas and both functions can be used from any cell.
 */
object CalendarCellComposables {

    // 默认的单元格内容渲染
    val cellConfigLambda: @Composable (CalendarCellConfig, Modifier) -> Unit = { config, modifier ->
        cellConfigContent(config, modifier)
    }

    // 占位实现，不渲染任何内容
    val placeholderLambda: @Composable (CalendarCellConfig, Modifier) -> Unit = { _, _ -> }

    /**
     * The caller's modifier comes first in the chain, so its size and placement apply before the
     * full-size fill and the 4dp top inset.
     */
    @Composable
    fun cellConfigContent(config: CalendarCellConfig, modifier: Modifier) {
        val summaries = config.summaries

        Column(
            modifier = modifier 
                .fillMaxSize()
                .padding(top = 4.dp, start = 0.dp, end = 0.dp, bottom = 0.dp),
            verticalArrangement = Arrangement.Top, // 从顶部开始排列
            horizontalAlignment = Alignment.Start
        ) {
            // With no summaries the column stays empty, and neither cards nor badge appear.
            if (summaries.isNotEmpty()) {
                // maxItemsInEachRow = 1 puts each card on its own row, so the cards form a
                // vertical list with 2dp gaps.
                FlowRow(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    maxItemsInEachRow = 1
                ) {
                    renderChips(summaries, this)
                }
                
                // 超过3个时，在底部显示剩余数量
                if (summaries.size > 3) {
                    // Shown only after the cap of three is passed, and placed below the cards.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 2.dp)
                            .background(
                                color = CalendarColors.instance.color17.copy(alpha = 0.1f),
                                shape = RoundedCornerShape(8.dp)
                            )
                            .padding(horizontal = 3.dp, vertical = 1.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Counts what renderChips left out: with 5 summaries three cards are drawn
                        // and the text reads 等2个.
                        Text(
                            text = "等${summaries.size - 3}个",
                            color = CalendarColors.instance.color16,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = 8.sp
                            )
                        )
                    }
                }
            }
        }
    }

    // 渲染记录卡片
    @Composable
    fun renderChips(
        summaries: List<DailySummary>,
        scope: FlowRowScope
    ) {
        // 固定最多显示3个记录卡片
        val limitedSummaries = summaries.take(3)
        
        // Because of the cap, index runs only from 0 to 2.
        limitedSummaries.forEachIndexed { index, summary ->
            CompactUsageItemCard(
                itemName = summary.itemName,
                quantity = summary.quantity,
                unit = summary.unit,
                index = index,
                modifier = Modifier
            )
        }
    }
}
