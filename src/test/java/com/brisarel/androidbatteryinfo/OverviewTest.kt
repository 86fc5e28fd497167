/*
 * Checks the Overview page for a charging battery and then a discharging one; the remaining times
 * follow from the 1000 mAh capacity.
 */
package com.brisarel.androidbatteryinfo

import android.os.BatteryManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brisarel.androidbatteryinfo.ui.theme.MaterialGreen
import com.brisarel.androidbatteryinfo.ui.theme.MaterialRed
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OverviewTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsTheChargingBattery() {
        setBattery()
        rule.advance(3000)
        rule.onNodeWithText("90%").assertIsDisplayed()
        rule.onNodeWithText("Time remaining till full charge").assertIsDisplayed()
        // 45 of 50 is 90%. The missing 10% is 100 mAh, which at 800 mA takes 7.5 minutes, shown as
        // 7.
        rule.onNodeWithText("7 minutes").assertIsDisplayed()
        rule.onNodeWithText("1000 mAh").assertIsDisplayed()
        rule.onNodeWithText("4.012 V").assertIsDisplayed()
        rule.onNodeWithText("31.5 °C").assertIsDisplayed()
        val current = rule.onNodeWithText("800 mA").assertIsDisplayed()
        // The positive current is drawn in green, and the negative one below in red.
        assertTrue(current.pixelsIn(rule.activity, MaterialGreen) > 20)
        rule.onNodeWithText("AC Charger").assertExists()
        rule.onNodeWithText("Good").assertExists()
        rule.onNodeWithText("Li-ion").assertExists()

        setBattery(status = BatteryManager.BATTERY_STATUS_DISCHARGING, plugged = 0, current = -500)
        rule.advance(3000)
        rule.onNodeWithText("Discharging").assertIsDisplayed()
        rule.onNodeWithText("Battery time remaining").assertIsDisplayed()
        // 90% of 1000 mAh is 900 mAh, which at 500 mA lasts 1.8 hours, shown as 1 hours, 48
        // minutes.
        rule.onNodeWithText("1 hours, 48 minutes").assertIsDisplayed()
        assertTrue(rule.onNodeWithText("-500 mA").pixelsIn(rule.activity, MaterialRed) > 20)
        // plugged = 0 shows as Not Charging.
        rule.onNodeWithText("Not Charging").assertExists()
    }
}
