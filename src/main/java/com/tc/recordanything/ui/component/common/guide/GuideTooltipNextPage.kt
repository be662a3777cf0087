/*
 * Scrolls the pager forward one page from its current page, with animation.
 */
package com.tc.recordanything.ui.component.common.guide

import androidx.compose.foundation.pager.PagerState

private suspend fun guideTooltipNextPage(pagerState: PagerState) {
    val next = pagerState.currentPage + 1
    pagerState.animateScrollToPage(next)
}
