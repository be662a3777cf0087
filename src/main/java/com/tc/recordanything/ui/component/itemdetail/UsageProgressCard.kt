/*
 * Shows two item detail cards. UsageProgressCard derives the used amount, the total and a progress
 * bar from the item. UsageFrequencyCard only prints the two counts it is given and does not read
 * its item.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.tc.recordanything.ui.component.common.ComponentSizes
import com.tc.recordanything.ui.component.common.LayerCard
import com.tc.recordanything.util.NumberFormatUtils
import com.tc.recordanything.util.ProductUnitHelper
import product.Item

/**
 * 使用进度卡片（按可使用量记录）：已用量 / 总量。
 */
@Composable
fun UsageProgressCard(item: Item, modifier: Modifier = Modifier.fillMaxWidth()) {
    // Total comes from the helper's stock in base unit, and used comes from quantity_used,
    // defaulting to 0 when null. Both are labelled with the same usage_unit, or with no unit when
    // it is null.
    val total = ProductUnitHelper.calculateStockInBase(item)
    val used = item.quantity_used ?: 0.0
    val unit = item.usage_unit ?: ""
    LayerCard(modifier = modifier) {
        Column(
            modifier = Modifier.padding(ComponentSizes.margin),
            verticalArrangement = Arrangement.spacedBy(ComponentSizes.padding)
        ) {
            Text("使用进度", style = MaterialTheme.typography.titleMedium)
            // A zero or negative total shows an empty bar instead of dividing by zero. The ratio
            // is clamped, so 15 used of 10 gives 1.5 and the bar shows full.
            LinearProgressIndicator(
                progress = { if (total > 0) (used / total).toFloat().coerceIn(0f, 1f) else 0f },
                modifier = Modifier.fillMaxWidth()
            )
            Text(
                "已使用 ${NumberFormatUtils.formatDecimal(used)} $unit / 共 ${NumberFormatUtils.formatDecimal(total)} $unit",
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // The fully-used extra content is added only when the total is positive and used has
        // reached it, e.g. 10 of 10. It receives the LayerCard content scope through this.
        if (total > 0 && used >= total) {
            UsageProgressCardLambdas.fullyUsedLambda(this)
        }
    }
}

/**
 * 使用频次卡片（按次记录）：累计次数与本月次数。
 */
@Composable
fun UsageFrequencyCard(item: Item, totalUsage: Int, monthlyUsage: Int, modifier: Modifier = Modifier) {
    LayerCard(modifier = modifier) {
        Column(
            modifier = Modifier.padding(ComponentSizes.margin),
            verticalArrangement = Arrangement.spacedBy(ComponentSizes.padding)
        ) {
            Text("使用频次", style = MaterialTheme.typography.titleMedium)
            Text("累计使用 $totalUsage 次，本月 $monthlyUsage 次", style = MaterialTheme.typography.bodyMedium)
        }
    }
}
