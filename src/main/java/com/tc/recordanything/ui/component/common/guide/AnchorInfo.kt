package com.tc.recordanything.ui.component.common.guide

import androidx.compose.ui.geometry.Rect

/**
 * 记录锚点的元数据。
 */
data class AnchorInfo(
    val id: String,
    val rect: Rect
)
