package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Captures thirteen values for the usage list; several share a base name but differ in type, so
 * the argument order must match buildUsageList exactly.
 */
internal class MainActivityLambda6(
    private val cardRadii: Long,
    private val cornerPillShape: Int,
    private val cardRadii2: Double,
    private val cardRowHighlightedColorWithAlpha: Boolean,
    private val cardRadii3: Double,
    private val cornerPillShape2: Long,
    private val cardRadii4: Double,
    private val cardRadii5: Long,
    private val cornerPillShape3: Long,
    private val cardRowHighlightedColor: Boolean,
    private val cardRowTertiaryIndicatorActive: String,
    private val cardRadii6: Long,
    private val usageItemsSnapshot: SnapshotStateList<Any>,
) : Function1<LazyListScope, Any> {
    /**
     * Arguments are passed in constructor order with the scope last; swapping two same-typed
     * values such as the Double ones would compile but feed the wrong data.
     */
    override fun invoke(`$this$LazyColumn`: LazyListScope): Any {
        return buildUsageList(
            cardRadii,
            cornerPillShape,
            cardRadii2,
            cardRowHighlightedColorWithAlpha,
            cardRadii3,
            cornerPillShape2,
            cardRadii4,
            cardRadii5,
            cornerPillShape3,
            cardRowHighlightedColor,
            cardRowTertiaryIndicatorActive,
            cardRadii6,
            usageItemsSnapshot,
            `$this$LazyColumn`
        )
    }
}
