/*
 * Calls OverviewViewModel directly, with one fetch per setBattery. It checks the remaining-time
 * arithmetic, the case of a current too small to use, and the texts and defaults for plug type,
 * health and missing extras.
 */
package com.brisarel.androidbatteryinfo

import android.content.Context
import android.os.BatteryManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brisarel.androidbatteryinfo.viewmodel.OverviewViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** OverviewViewModel as the Overview page drives it; the framework's power profile gives 1000 mAh. */
@RunWith(AndroidJUnit4::class)
class OverviewViewModelTest {
    /**
     * Each call makes a fresh view model and keeps it active only around one fetch and one idle of
     * the main looper, so the result reflects the battery state set just before.
     */
    private fun poll(): OverviewViewModel {
        val viewModel = OverviewViewModel()
        viewModel.setActiveTab(true)
        viewModel.getOverviewBatteryData(ApplicationProvider.getApplicationContext<Context>())
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.setActiveTab(false)
        return viewModel
    }

    @Test
    fun remainingTimeChargesTheMissingShareAndDrainsTheRest() {
        // Charging at 20%: the missing 80% of 1000 mAh is 800 mAh, which at 400 mA takes exactly 2
        // hours.
        setBattery(level = 20, scale = 100, current = 400)
        assertEquals("2 hours, 0 minutes", poll().batteryRemainingTime.value)
        // Discharging at 90%: 900 mAh at 500 mA lasts 1.8 hours, that is 1 hour 48 minutes.
        setBattery(level = 45, scale = 50, status = BatteryManager.BATTERY_STATUS_DISCHARGING, current = -500)
        assertEquals("1 hours, 48 minutes", poll().batteryRemainingTime.value)
        // Under an hour: minutes alone (100 mAh at 900 mA is 6.7 minutes)
        setBattery(level = 90, scale = 100, current = 900)
        assertEquals("6 minutes", poll().batteryRemainingTime.value)
    }

    @Test
    fun remainingTimeWaitsForAUsableCurrent() {
        // A zero current and 30 mA in either direction all leave the time at Calculating...
        for (current in listOf(0, 30, -30)) {
            setBattery(current = current)
            assertEquals("Calculating...", poll().batteryRemainingTime.value)
        }
    }

    @Test
    fun mapsPlugAndHealthAndFallsBackOnMissingExtras() {
        setBattery(plugged = BatteryManager.BATTERY_PLUGGED_USB, health = BatteryManager.BATTERY_HEALTH_OVERHEAT)
        poll().let {
            assertEquals("USB Charging", it.chargingType.value)
            assertEquals("Overheat", it.batteryHealth.value)
        }
        setBattery(plugged = BatteryManager.BATTERY_PLUGGED_WIRELESS, health = BatteryManager.BATTERY_HEALTH_COLD)
        poll().let {
            assertEquals("Wireless Charging", it.chargingType.value)
            assertEquals("Cold", it.batteryHealth.value)
        }
        // Without the level, voltage, temperature and technology extras, and with health 0, the
        // view model falls back to 0%, 0.0 V and Unknown.
        setBattery(
            level = null, status = BatteryManager.BATTERY_STATUS_DISCHARGING, plugged = 0,
            voltage = null, temperature = null, health = 0, technology = null
        )
        poll().let {
            assertEquals("Not Charging", it.chargingType.value)
            assertEquals("Unknown", it.batteryHealth.value)
            assertEquals("Unknown", it.batteryType.value)
            assertEquals(0, it.batteryPercentage.value)
            assertEquals(0.0, it.batteryVoltage.value, 0.0)
            assertEquals(false, it.isCharging.value)
        }
    }
}
