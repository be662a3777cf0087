package com.tc.recordanything.ui.component.common

import androidx.compose.ui.unit.dp

/**
 * Spacing finer than Spacing, in steps of 2 dp.
 */
object TinySpacing {
    val extraSmall = 2.dp
    /**
     * Same 4 dp as Spacing.small; the two scales overlap at this step.
     */
    val small = 4.dp
    val medium = 6.dp
}
