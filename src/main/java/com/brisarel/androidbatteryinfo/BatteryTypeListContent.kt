package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.lazy.LazyListScope

/**
 * Captures the values the battery-type list needs so the LazyColumn content can be passed around
 * as a plain function; every call rebuilds the list from the same captured values.
 */
internal class BatteryTypeListContent(
    private val batteryTypeList: List<BatteryTypeData>,
    private val cardColor: Long,
    private val hintColor: Long,
    private val iconSize: Float,
    private val valueColor: Long,
    private val iconTintColor: Long,
) : Function1<LazyListScope, Any> {
    /**
     * Forwards the receiver scope last, after the captured values, matching the parameter order of
     * buildBatteryTypeList.
     */
    override fun invoke(scope: LazyListScope): Any {
        // Every call adds all the rows again to the scope it is given. The result is whatever
        // buildBatteryTypeList returns.
        return buildBatteryTypeList(
            batteryTypeList,
            cardColor,
            hintColor,
            iconSize,
            valueColor,
            iconTintColor,
            scope
        )
    }
}
