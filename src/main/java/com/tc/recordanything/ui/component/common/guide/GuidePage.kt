/*
 * One page of guide text, with an optional composable image.
 */
package com.tc.recordanything.ui.component.common.guide

import androidx.compose.runtime.Composable

data class GuidePage(
    val title: String,
    val description: String,
    val image: (@Composable () -> Unit)? = null
)
