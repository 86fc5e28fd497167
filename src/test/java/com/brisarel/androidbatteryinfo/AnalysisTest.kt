/*
 * Tests the Analysis page in two ways. The first runs MainActivity, feeds readings through
 * setBattery and checks the text, colours and progress bars shown. The second drives
 * AnalysisViewModel alone by idling the main looper. Both expect the same rules: statistics keep
 * the last ten samples whose sign matches the status, and estimates read Calculating... when there
 * is no current.
 */
package com.brisarel.androidbatteryinfo

import android.content.Context
import android.os.BatteryManager
import android.os.Looper
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.compose.ui.graphics.Color
import com.brisarel.androidbatteryinfo.ui.theme.MaterialGreen
import com.brisarel.androidbatteryinfo.ui.theme.MaterialRed
import com.brisarel.androidbatteryinfo.viewmodel.AnalysisViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

private const val DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnalysisTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** Scrolls the Analysis page's list (the pager is the first scrollable) to [text]. */
    private fun scrollTo(text: String) {
        rule.onAllNodes(hasScrollToIndexAction())[1].performScrollToNode(hasText(text))
    }

    @Test
    fun showsStatisticsAndEstimations() {
        // One reading of -500 is taken when the page opens and one of -1600 after 2 s. The average
        // card therefore reads (500 + 1600) / 2 = 1050 mA, the maximum 1600 mA and the minimum 500
        // mA.
        setBattery(status = DISCHARGING, current = -500)
        rule.onNodeWithText("Analysis").performClick()
        rule.waitForIdle()
        setBattery(status = DISCHARGING, current = -1600)
        rule.advance(2000)
        assertTrue(rule.onNodeWithText("Discharging").assertIsDisplayed().pixelsIn(rule.activity, MaterialRed) > 0)
        for (value in listOf("1050 mA", "1600 mA", "500 mA")) rule.onNodeWithText(value).assertExists()
        rule.onAllNodesWithText("0 mA").assertCountEquals(3)
        // Scrolling lets more samples of 1600 in: the maximum and minimum stay
        scrollTo("Min discharging current")
        // The maximum is drawn red, the minimum green and the third 0 mA card gray.
        assertTrue(rule.onNodeWithText("1600 mA").assertIsDisplayed().pixelsIn(rule.activity, MaterialRed) > 0)
        assertTrue(rule.onNodeWithText("500 mA").assertIsDisplayed().pixelsIn(rule.activity, MaterialGreen) > 0)
        assertTrue(rule.onAllNodesWithText("0 mA")[2].pixelsIn(rule.activity, Color.Gray) > 0)

        scrollTo("3 h, 36 min")
        for (estimate in listOf("2 h, 15 min", "1 h, 0 min", "1 h, 17 min", "1 h, 48 min")) {
            rule.onNodeWithText(estimate).assertExists()
        }
        rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo(1f, 0f..1f))).assertCountEquals(1)

        setBattery(current = 1600)
        rule.advance(2000)
        scrollTo("Battery analysis")
        // The second filter leaves out the clickable node with the same Charging text, so only the
        // state label is checked for green.
        assertTrue(rule.onNode(hasText("Charging") and !hasClickAction()).pixelsIn(rule.activity, MaterialGreen) > 0)
        rule.onAllNodesWithText("1600 mA").assertCountEquals(3)

        setBattery(current = 0)
        rule.advance(2000)
        scrollTo("Music Streaming")
        // A zero current leaves all five estimates at Calculating... with empty progress bars, the
        // same five that the view model test expects.
        rule.onAllNodesWithText("Calculating...").assertCountEquals(5)
        rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo(0f, 0f..1f))).assertCountEquals(5)
    }

    @Test
    fun parsesEstimates() {
        // "5 h, 0 min" gives 5 * 60 + 0 = 300. Text that does not match the whole pattern gives 0.
        assertEquals(300, parseTimeToMinutes("5 h, 0 min"))
        assertEquals(45, parseTimeToMinutes("45 min"))
        assertEquals(0, parseTimeToMinutes("Calculating..."))
    }
}

/** AnalysisViewModel as the Analysis page drives it, one sample every 2 s. */
@RunWith(AndroidJUnit4::class)
class AnalysisViewModelTest {
    /**
     * JUnit creates a new test instance for each test method, so each test starts with a fresh
     * view model.
     */
    private val viewModel = AnalysisViewModel()

    private fun sample(current: Int, status: Int = DISCHARGING) {
        setBattery(status = status, current = current)
        // The first sample switches the tab on and starts the analysis. Later calls only change
        // the battery and wait.
        if (!viewModel.isActiveTab.value) {
            viewModel.setActiveTab(true)
            viewModel.getBatteryAnalysisData(ApplicationProvider.getApplicationContext<Context>())
        }
        // Idling the main looper for 2 s runs one sampling tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
    }

    @Test
    fun keepsTheLastTenSamplesOfTheRightSign() {
        // This makes eleven discharging samples. The window of ten pushes out the -100 and leaves
        // only 200s for the minimum and the average.
        sample(-100)
        repeat(10) { sample(-200) }
        assertEquals(200, viewModel.minDischargingCurrent.value)
        assertEquals(200.0, viewModel.averageDischargingCurrent.value, 0.0)
        // A charging reading of the wrong sign is no sample
        sample(-300, BatteryManager.BATTERY_STATUS_CHARGING)
        assertEquals(0, viewModel.maxChargingCurrent.value)
        // The first charging sample of the right sign sets the maximum, and the discharging
        // figures drop to 0.
        sample(900, BatteryManager.BATTERY_STATUS_CHARGING)
        assertEquals(900, viewModel.maxChargingCurrent.value)
        assertEquals(0, viewModel.maxDischargingCurrent.value)
        assertEquals(0.0, viewModel.averageDischargingCurrent.value, 0.0)
        assertEquals("Charging", viewModel.batteryState.value)
    }

    @Test
    fun estimatesNothingWithoutACurrent() {
        sample(0)
        assertEquals(setOf("Calculating..."), viewModel.batteryEstimations.value.values.toSet())
        assertEquals(5, viewModel.batteryEstimations.value.size)
    }
}
