/*
 * Animates a pager to the page index fixed at construction; it suspends, so it must run in a
 * coroutine.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.pager.PagerState

/**
 * Helper class for scrolling action
 */
internal class ScrollToPageAction(
    private val pagerState: PagerState,
    private val index: Int
) {
    suspend operator fun invoke() {
        // This call returns once the scroll animation ends.
        pagerState.animateScrollToPage(index)
    }
}
