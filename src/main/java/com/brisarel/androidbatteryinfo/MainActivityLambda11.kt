package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.lazy.LazyListScope

/**
 * Captures the values the battery-type list needs so the LazyColumn content can be passed around
 * as a plain function; every call rebuilds the list from the same captured values.
 */
internal class MainActivityLambda11(
    private val batteryTypeList: List<BatteryTypeData>,
    private val cornerPillShape: Long,
    private val cardRadii: Long,
    private val cardStatusBarTextColorValue: Float,
    private val cardBatteryCapacityTextColorValue: Long,
    private val cardRowHighlightedColorWithAlpha: Long,
) : Function1<LazyListScope, Any> {
    /**
     * Forwards the receiver scope last, after the captured values, matching the parameter order of
     * buildLazyList11.
     */
    override fun invoke(`$this$LazyColumn`: LazyListScope): Any {
        return buildLazyList11(
            batteryTypeList,
            cornerPillShape,
            cardRadii,
            cardStatusBarTextColorValue,
            cardBatteryCapacityTextColorValue,
            cardRowHighlightedColorWithAlpha,
            `$this$LazyColumn`
        )
    }
}
