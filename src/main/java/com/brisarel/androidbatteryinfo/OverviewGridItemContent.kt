/*
 * Maps a grid cell index to the OverviewGridData entry at that position and renders it with
 * BatteryGridItem, passing the entry's own specialCase along with the shared tint and theme flag.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import com.brisarel.androidbatteryinfo.dataclass.OverviewGridData

/**
 * The index is read straight from the list, so the grid's item count must not exceed the list size
 * or the lookup throws.
 */
@Suppress("FunctionName")
fun OverviewGridItemContent(
    overviewGridItems: SnapshotStateList<OverviewGridData>,
    iconTintColor: Color,
    isDarkTheme: Boolean
): @Composable (LazyGridItemScope.(Int) -> Unit) = {
    overviewGridItems[it].let { overviewValue ->
        BatteryGridItem(
            data = overviewValue,
            iconTintColor = iconTintColor,
            specialCase = overviewValue.specialCase,
            isDarkTheme = isDarkTheme
        )
    }
}
