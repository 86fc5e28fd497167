/*
 * Shows the battery voltage from ChargingData as a SignalChart in volts, coloring it by level.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brisarel.androidbatteryinfo.dataclass.ChargingData
import com.brisarel.androidbatteryinfo.ui.theme.MaterialGreen
import com.brisarel.androidbatteryinfo.ui.theme.MaterialOrange
import com.brisarel.androidbatteryinfo.ui.theme.MaterialRed

/**
 * Helper class to handle Voltage Item
 */
internal class ChargingVoltageItem(
    private val data: ChargingData,
    private val isDarkTheme: Boolean
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // A null voltage becomes 0.0 and is therefore drawn green.
        val voltage = data.batteryVoltage ?: 0.0
        SignalChart(
            0,
            voltage,
            false,
            true,
            "Voltage",
            "V",
            when {
                // Checked from the highest band down: 4.2 V and above is red, 3.5 up to just under
                // 4.2 is orange, and anything lower is green. For example, 3.8 is orange and 3.4
                // is green.
                voltage >= 4.2 -> MaterialRed
                voltage >= 3.5 -> MaterialOrange
                else -> MaterialGreen
            },
            isDarkTheme
        )
    }
}
