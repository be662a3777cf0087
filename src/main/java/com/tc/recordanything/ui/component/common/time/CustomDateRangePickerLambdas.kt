/*
 * Holds fixed composable lambdas for a date-range wheel picker. Three item renderers add a year,
 * month or day suffix to the number and pass the selection flag and column height on to
 * WheelItemText. Two button lambdas draw the cancel and confirm labels inside a row.
 */
package com.tc.recordanything.ui.component.common.time

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.tc.recordanything.ui.component.common.AppColors

internal object CustomDateRangePickerLambdas {
    /**
     * Each item lambda takes the value, whether it is the selected row, and the column height, in
     * that order.
     */
    val yearLambda: @Composable (Int, Boolean, Int) -> Unit = { year, isSelected, columnHeight ->
        WheelItemText("${year}年", isSelected, columnHeight)
    }
    val monthLambda: @Composable (Int, Boolean, Int) -> Unit = { month, isSelected, columnHeight ->
        WheelItemText("${month}月", isSelected, columnHeight)
    }
    val dayLambda: @Composable (Int, Boolean, Int) -> Unit = { day, isSelected, columnHeight ->
        WheelItemText("${day}日", isSelected, columnHeight)
    }
    /**
     * The button lambdas take no parameters. Cancel uses the app's secondary text color, and
     * confirm uses white medium-weight text.
     */
    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = "取消", color = AppColors.textSecondary)
    }
    val confirmButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = "确定", color = Color.White, fontWeight = FontWeight.Medium)
    }
}
