/*
 * Bundles battery level, charging, electrical, health and remaining-time values; every field is
 * nullable, so absent readings stay null.
 */
package com.brisarel.androidbatteryinfo.dataclass

data class OverviewData(
    val batteryPercentage: Int?,
    val isCharging: Boolean?,
    val chargingType: String?,
    val batteryCapacity: Double?,
    val batteryTemperature: Double?,
    val batteryVoltage: Double?,
    val batteryCurrent: Int?,
    val batteryType: String?,
    val batteryHealth: String?,
    val batteryRemainingTime: String?
)
