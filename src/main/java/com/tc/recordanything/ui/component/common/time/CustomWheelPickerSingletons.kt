/*
 * Holds composable lambdas that render one wheel-picker entry as a zero-padded number. Its color,
 * opacity, size and weight depend on whether it is selected and how far it sits from the wheel
 * center. Keeping the lambdas in an object lets every caller share one instance of each.
 */
package com.tc.recordanything.ui.component.common.time

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object CustomWheelPickerSingletons {
    /**
     * The value is padded to at least two digits, so 5 becomes 05 and 123 stays 123. A relativePos
     * of 0 gives full alpha and 28sp, and ±1 gives half alpha and 18sp. Any other offset, such as
     * ±2, gives 0.2 alpha and 14sp.
     */
    val wheelItemText = @Composable { value: Int, isSelected: Boolean, relativePos: Int ->
        Text(
            text = value.toString().padStart(2, '0'),
            color = if (isSelected) {
                // Selection only chooses the base color and the weight. The alpha taken from
                // relativePos is applied on top of either color.
                CalendarColors.instance.color01
            } else {
                CalendarColors.instance.color15
            }.copy(
                alpha = when (relativePos) {
                    -1 -> 0.5f
                    0 -> 1.0f
                    1 -> 0.5f
                    else -> 0.2f
                }
            ),
            fontSize = when (relativePos) {
                -1 -> 18     // 上一个项目
                0 -> 28      // 中间项目
                1 -> 18      // 下一个项目
                else -> 14   // 远离中心的项目
            }.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
        )
    }

    /**
     * Gives the same output as wheelItemText for the same arguments.
     */
    val wheelItemTextAlt = @Composable { value: Int, isSelected: Boolean, relativePos: Int ->
        Text(
            text = value.toString().padStart(2, '0'),
            color = if (isSelected) {
                CalendarColors.instance.color01
            } else {
                CalendarColors.instance.color15
            }.copy(
                alpha = when (relativePos) {
                    -1 -> 0.5f
                    0 -> 1.0f
                    1 -> 0.5f
                    else -> 0.2f
                }
            ),
            fontSize = when (relativePos) {
                -1 -> 18     // 上一个项目
                0 -> 28      // 中间项目
                1 -> 18      // 下一个项目
                else -> 14   // 远离中心的项目
            }.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
        )
    }

}
