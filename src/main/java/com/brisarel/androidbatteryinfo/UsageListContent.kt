/*
 * Wraps the usage list's inputs in a function object that a lazy list can call with its scope.
 * invoke passes every captured value to buildUsageList, followed by the scope.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Captures thirteen values for the usage list; the argument order must match buildUsageList
 * exactly.
 */
internal class UsageListContent(
    private val cardColor: Long,
    private val batteryPercentage: Int,
    private val batteryCapacity: Double,
    private val isCharging: Boolean,
    private val batteryTemperature: Double,
    private val hintColor: Long,
    private val batteryVoltage: Double,
    private val valueColor: Long,
    private val iconTintColor: Long,
    private val isDarkTheme: Boolean,
    private val batteryRemainingTime: String,
    private val statusColor: Long,
    private val usageItemsSnapshot: SnapshotStateList<Any>,
) : Function1<LazyListScope, Any> {
    /**
     * Returns what buildUsageList returns, which is Unit, so the Any result of Function1 is met.
     * The scope goes last because buildUsageList takes it last.
     */
    override fun invoke(scope: LazyListScope): Any {
        return buildUsageList(
            cardColor,
            batteryPercentage,
            batteryCapacity,
            isCharging,
            batteryTemperature,
            hintColor,
            batteryVoltage,
            valueColor,
            iconTintColor,
            isDarkTheme,
            batteryRemainingTime,
            statusColor,
            usageItemsSnapshot,
            scope
        )
    }
}
