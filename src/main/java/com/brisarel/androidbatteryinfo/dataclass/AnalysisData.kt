/*
 * Immutable snapshot of battery readings with charging and discharging current statistics.
 */
package com.brisarel.androidbatteryinfo.dataclass

/**
 * Every field is non-null and required; estimations pair string keys with string values.
 */
data class AnalysisData(
    val batteryPercentage: Int,
    val batteryCapacity: Double,
    val batteryCurrent: Int,
    val isCharging: Boolean,
    val batteryState: String,
    val batteryEstimations: Map<String, String>,
    val averageChargingCurrent: Double,
    val maxChargingCurrent: Int,
    val minChargingCurrent: Int,
    val averageDischargingCurrent: Double,
    val maxDischargingCurrent: Int,
    val minDischargingCurrent: Int
)
