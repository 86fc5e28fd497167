/*
 * Draws a 4dp bar in the selected tab's text color under whichever tab matches the pager's current
 * page, for use as a tab row indicator. The tab row supplies tabPositions, and pagerState decides
 * which entry is used.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Helper class for tab indicator
 */
internal class MainScreenTabIndicator(
    private val pagerState: PagerState,
    private val selectedTabTextColor: Color
) {
    @Composable
    operator fun invoke(tabPositions: List<TabPosition>) {
        // tabIndicatorOffset is applied before padding, so the box first takes the chosen tab's
        // position and width. The 4dp horizontal padding then insets the bar within that width.
        Box(
            modifier = Modifier
                .then(
                    with(TabRowDefaults) {
                        // currentPage indexes tabPositions directly, so there must be a tab
                        // position for every pager page. Otherwise the list lookup throws.
                        Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage])
                    }
                )
                .padding(horizontal = 4.dp, vertical = 0.dp)
                .height(4.dp)
                .background(selectedTabTextColor)
        )
    }
}
