/*
 * Suspend action that animates the pager to the page fixed at construction. It suspends until the
 * scroll animation finishes or is cancelled.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

private class ScrollToPageAction(
    val pagerState: PagerState,
    val page: Int,
    ) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(page)
    }
}
