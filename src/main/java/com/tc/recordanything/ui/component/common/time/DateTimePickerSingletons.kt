/*
 * Keeps reusable composable lambdas for a date-time picker's dialog controls. These are cancel and
 * confirm text, close and back icons tinted with the calendar's color15, and an empty placeholder.
 * Defining them once in an object gives callers a single shared instance of each.
 */
package com.tc.recordanything.ui.component.common.time

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object DateTimePickerSingletons {
    /**
     * The RowScope receiver lets this be passed where a RowScope content slot is expected, as
     * Material3 buttons require.
     */
    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text("取消")
    }
    val closeIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            contentDescription = "关闭",
            tint = CalendarColors.instance.color15
        )
    }
    val confirmButtonLambda: @Composable RowScope.() -> Unit = {
        Text("确认")
    }
    val backIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = CalendarColors.instance.color15
        )
    }
    /**
     * Same icon, description and tint as backIconLambda.
     */
    val backIconLambdaAlt: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = CalendarColors.instance.color15
        )
    }
    val placeholderLambda: @Composable () -> Unit = {}

}
