/*
 * Named dp sizes from 4 dp to 20 dp for layout spacing.
 */
package com.tc.recordanything.ui.component.common

import androidx.compose.ui.unit.dp

object Spacing {
    val standard = 16.dp
    val extraLarge = 20.dp
    val mediumLarge = 12.dp
    val medium = 8.dp
    val small = 4.dp
}
