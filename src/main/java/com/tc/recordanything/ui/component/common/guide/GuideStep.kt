/*
 * Configures one guide step: the anchor id it highlights, the highlight padding and shape, tooltip
 * placement, what taps outside and on the anchor do, and its content as paged GuidePages or a
 * single composable. GuideState.next() pages through pages before moving on.
 */
package com.tc.recordanything.ui.component.common.guide

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class GuideStep(
    val anchorId: String,
    val padding: Dp = 8.dp,
    val shape: GuideShape = GuideShape.RoundedRect(12.dp),
    val placement: TooltipPlacement = TooltipPlacement.Auto,
    val outsideTapBehavior: OutsideTapBehavior = OutsideTapBehavior.Ignore,
    val anchorTapBehavior: AnchorTapBehavior = AnchorTapBehavior.CallbackThenNext,
    val pages: List<GuidePage> = emptyList(),
    val singleContent: (@Composable () -> Unit)? = null,
    val onAnchorClick: (() -> Unit)? = null
)
