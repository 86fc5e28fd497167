/*
 * Shows the battery temperature from ChargingData as a SignalChart in °C, with a color chosen by
 * temperature band.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brisarel.androidbatteryinfo.dataclass.ChargingData
import com.brisarel.androidbatteryinfo.ui.theme.MaterialBlue
import com.brisarel.androidbatteryinfo.ui.theme.MaterialGreen
import com.brisarel.androidbatteryinfo.ui.theme.MaterialOrange
import com.brisarel.androidbatteryinfo.ui.theme.MaterialRed

/**
 * Helper class to handle Temperature Item
 */
internal class ChargingTemperatureItem(
    private val data: ChargingData,
    private val isDarkTheme: Boolean
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // A null temperature reads as 0.0, which falls into the blue band.
        val temp = data.batteryTemperature ?: 0.0
        // The reading goes in the double slot with 0 as the integer, and the negative flag is
        // always false.
        SignalChart(
            0,
            temp,
            false,
            true,
            "Temperature",
            "°C",
            when {
                // Bands are checked from the top, so the first match wins. For example, 40.0 fails
                // >= 45, matches >= 35 and is drawn orange, and 5.0 falls through to blue.
                temp >= 45 -> MaterialRed
                temp >= 35 -> MaterialOrange
                temp >= 10 -> MaterialGreen
                else -> MaterialBlue
            },
            isDarkTheme
        )
    }
}
