/*
 * Shows the battery current from ChargingData as a SignalChart in mA, drawn red when the current
 * is negative and green otherwise.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brisarel.androidbatteryinfo.dataclass.ChargingData
import com.brisarel.androidbatteryinfo.ui.theme.MaterialGreen
import com.brisarel.androidbatteryinfo.ui.theme.MaterialRed

/**
 * Helper class to handle Internal Current Item
 */
internal class ChargingCurrentItem(
    private val data: ChargingData,
    private val isDarkTheme: Boolean
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // A null current is shown as 0 mA, which is not negative and so is drawn green.
        val currentMA = data.batteryCurrent ?: 0

        // Negative current is drawn in red, otherwise green
        val isNegative = currentMA < 0

        // The current goes in the integer slot with 0.0 as the double. The temperature and voltage
        // items pass their reading as the double and true in the fourth slot instead.
        SignalChart(
            currentMA,
            0.0,
            isNegative,
            false,
            "Current",
            "mA",
            if (isNegative) MaterialRed else MaterialGreen,
            isDarkTheme
        )
    }
}
