/*
 * Shared RowScope composable lambdas that render the close-guide button label, one at 14 sp and
 * one at the default text size.
 */
package com.tc.recordanything.ui.component.common.guide

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object GuideStepComposables {
    val textButtonLambda: @Composable RowScope.() -> Unit = {
        Text("关闭引导", fontSize = 14.sp)
    }
    val buttonLambda: @Composable RowScope.() -> Unit = {
        Text("关闭引导")
    }
}
