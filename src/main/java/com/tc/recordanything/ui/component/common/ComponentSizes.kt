/*
 * Fixed dp sizes kept in one object: padding, inset and radius are each 8.dp, and gap is 4.dp.
 */
package com.tc.recordanything.ui.component.common

import androidx.compose.ui.unit.dp

object ComponentSizes {
    val padding = 8.dp
    val gap = 4.dp
    val height = 16.dp
    val inset = 8.dp
    val radius = 8.dp
    val margin = 12.dp
}
