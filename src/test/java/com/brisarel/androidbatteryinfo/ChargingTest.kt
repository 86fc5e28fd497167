/*
 * Checks the Charging tab's live readings, colour bands and chart by setting battery broadcasts
 * and advancing time, and checks the clamping in ChargingViewModel on its own. Readings are found
 * by their unit suffix and parsed back to numbers. Colours are checked by counting pixels of the
 * exact colour inside each node.
 */
package com.brisarel.androidbatteryinfo

import android.content.Context
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brisarel.androidbatteryinfo.dataclass.ChargingData
import com.brisarel.androidbatteryinfo.ui.theme.MaterialBlue
import com.brisarel.androidbatteryinfo.ui.theme.MaterialGreen
import com.brisarel.androidbatteryinfo.ui.theme.MaterialOrange
import com.brisarel.androidbatteryinfo.ui.theme.MaterialRed
import com.brisarel.androidbatteryinfo.viewmodel.ChargingViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChargingTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun SemanticsNodeInteraction.isDrawnIn(color: androidx.compose.ui.graphics.Color) =
        assertTrue(pixelsIn(rule.activity, color) > 20)

    /**
     * Matches the one node whose text contains a space followed by the unit and parses what comes
     * before that suffix, so '4.012 V' gives 4.012. More than one match makes the lookup fail.
     */
    private fun valueWithUnit(unit: String): Pair<SemanticsNodeInteraction, Double> {
        val node = rule.onNode(hasText(" $unit", substring = true))
        val text = node.fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.Text][0].text
        return node to text.removeSuffix(" $unit").toDouble()
    }

    @Test
    fun showsLiveReadingsInTheirBandsWithCharts() {
        setBattery()
        rule.onNodeWithText("Charging").performClick()
        rule.advance(1500)
        rule.onNodeWithText("800 mA").assertIsDisplayed().isDrawnIn(MaterialGreen)
        val (voltageNode, volts) = valueWithUnit("V")
        // The defaults of 4012 mV and 315 tenths of a degree read as 4.012 V and 31.5 °C.
        assertEquals(4.012, volts, 0.055)
        voltageNode.isDrawnIn(MaterialOrange)
        val (temperatureNode, degrees) = valueWithUnit("°C")
        assertEquals(31.5, degrees, 0.21)
        temperatureNode.isDrawnIn(MaterialGreen)

        // Only the current changes here, and the negative value is drawn in red even though the
        // status is still charging.
        setBattery(current = -500)
        rule.advance(1500)
        rule.onNodeWithText("-500 mA").isDrawnIn(MaterialRed)
        val readings = rule.onNodeWithContentDescription("Current chart", substring = true)
            .fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.ContentDescription][0]
        // After two polls with data, the integer after the first ', ' in the chart's description
        // must be at least 2.
        assertTrue(readings, readings.substringAfter(", ").substringBefore(" ").toInt() >= 2)
    }

    @Test
    fun clampsVoltageAndTemperature() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // A standalone view model: it is switched active before its first fetch, and its posted
        // work runs by idling the main looper directly.
        val viewModel = ChargingViewModel()
        viewModel.setActiveTab(true)
        setBattery(voltage = null, temperature = null)
        viewModel.getChargingData(context)
        shadowOf(Looper.getMainLooper()).idle()
        // With the voltage and temperature extras missing, the values are raised to 3.5 V and
        // about 0.1 °C instead of staying at 0.
        assertEquals(3.5, viewModel.batteryVoltage.value, 0.0)
        assertEquals(0.1, viewModel.batteryTemperature.value, 0.1)

        setBattery(voltage = 5000, temperature = 700)
        // This reading comes from the view model's own repeated polling while it is active. 5000
        // mV and 70.0 °C are capped at 4.4 V and 60.0 °C.
        rule.advance(1500)
        assertEquals(4.4, viewModel.batteryVoltage.value, 0.0)
        assertEquals(60.0, viewModel.batteryTemperature.value, 0.0)
        viewModel.setActiveTab(false)
    }

    @Test
    fun bandsColourVoltageAndTemperature() {
        // Expected colours per reading: 4.3 V and 50 °C are red; 3.4 V is green and 40 °C orange;
        // 3.8 V is orange and 5 °C blue.
        val cases = listOf(
            ChargingData(0, 4.3, 50.0) to listOf(MaterialRed, MaterialRed),
            ChargingData(0, 3.4, 40.0) to listOf(MaterialGreen, MaterialOrange),
            ChargingData(0, 3.8, 5.0) to listOf(MaterialOrange, MaterialBlue)
        )
        val data = androidx.compose.runtime.mutableStateOf(cases[0].first)
        rule.activity.setContent {
            LazyColumn {
                // Each item function returns a lambda on LazyItemScope, which is invoked here with
                // the item's scope.
                item { ChargingVoltageItem(data.value, false)(this) }
                item { ChargingTemperatureItem(data.value, false)(this) }
            }
        }
        for ((reading, colors) in cases) {
            data.value = reading
            rule.waitForIdle()
            // The expected text uses Double's own formatting, so 4.3 gives '4.3 V'.
            rule.onNodeWithText("${reading.batteryVoltage} V").isDrawnIn(colors[0])
            rule.onNodeWithText("${reading.batteryTemperature} °C").isDrawnIn(colors[1])
        }
    }
}
