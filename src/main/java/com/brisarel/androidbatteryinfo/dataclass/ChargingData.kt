/*
 * Holds one current, voltage and temperature reading, each possibly null.
 */
package com.brisarel.androidbatteryinfo.dataclass

data class ChargingData(
    val batteryCurrent: Int?,
    val batteryVoltage: Double?,
    val batteryTemperature: Double?
)
