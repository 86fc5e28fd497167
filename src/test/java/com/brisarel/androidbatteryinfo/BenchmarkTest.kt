/*
 * Drives the Benchmark tab of MainActivity under Robolectric with native graphics, so drawn pixels
 * can be counted. One test sets a discharging battery, steps the Compose clock through a whole run
 * and checks the results page against combineBenchmarkScores. Another checks that function's
 * arithmetic directly. The third composes BenchmarkTabColumnContent alone and feeds it scores to
 * check each rating's text and colour.
 */
package com.brisarel.androidbatteryinfo

import android.os.BatteryManager
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brisarel.androidbatteryinfo.ui.theme.MaterialGreen
import com.brisarel.androidbatteryinfo.ui.theme.MaterialOrange
import com.brisarel.androidbatteryinfo.ui.theme.MaterialRed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BenchmarkTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Fetches all matches instead of asserting on one node, so it returns false rather than
     * failing while the results page has not appeared yet.
     */
    private fun exists(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun runsTwentySecondsAndShowsResults() {
        // 4000 mV at -500 mA gives the 2.0 W checked later (4.0 V × 0.5 A), and 500 mA out of a
        // 1000 mAh capacity gives the 50.0% / hr.
        setBattery(status = BatteryManager.BATTERY_STATUS_DISCHARGING, voltage = 4000, current = -500)
        rule.onNodeWithText("Benchmark").performScrollTo().performClick()
        rule.onNodeWithText("Start test").performClick()
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("Please remain", substring = true).assertIsDisplayed()
        rule.onNodeWithText("CPU performance").assertIsDisplayed()
        // One step a second of the run; the phases finish one after the other
        val completedSeen = mutableSetOf<Int>()
        // With auto-advance off, the Compose clock moves only by the explicit one-second steps
        // below.
        rule.mainClock.autoAdvance = false
        var steps = 0
        // The cap of 60 steps ends the loop after about a minute of clock time if the results page
        // never appears. Sampling the Completed count on every pass records each count reached
        // along the way.
        while (!exists("Battery benchmark results") && steps++ < 60) {
            completedSeen += rule.onAllNodesWithContentDescription("Completed").fetchSemanticsNodes().size
            Thread.sleep(300)
            rule.mainClock.advanceTimeBy(1000)
        }
        rule.mainClock.autoAdvance = true
        // Seeing 0, 1, 2 and 3 shows the phases completed one at a time. If two had finished
        // within the same step, one of the counts would be missing.
        assertTrue(completedSeen.toString(), completedSeen.containsAll(listOf(0, 1, 2, 3)))
        rule.onNodeWithText("Battery benchmark results").assertIsDisplayed()
        rule.onAllNodes(hasScrollToIndexAction())[1].performScrollToNode(hasText("Test again"))
        rule.onNodeWithText("2.0 W").assertExists()
        rule.onNodeWithText("50.0% / hr").assertExists()
        // Sorting by top edge makes the upper '/ 100' score cpu and the lower one gpu. Each number
        // is the text before its first space.
        val (cpu, gpu) = rule.onAllNodes(hasText(" / 100", substring = true)).fetchSemanticsNodes()
            .sortedBy { it.boundsInRoot.top }
            .map { it.config[SemanticsProperties.Text][0].text.substringBefore(" ").toInt() }
        assertEquals(100, gpu)
        // The expected overall score is computed from the CPU score that was actually shown, so
        // only the rule for combining the scores is checked.
        rule.onNodeWithText("${combineBenchmarkScores(cpu, gpu, 2.0, 50.0)}/100").assertExists()
        rule.onNodeWithText("Test again").performClick()
        rule.onNodeWithText("Battery benchmark test").assertIsDisplayed()
        rule.onNodeWithText("Start test").assertIsDisplayed()
    }

    /**
     * Worked: 80 and 100, with screen 100 - 15×2 = 70 and drain 100 - 2×10 = 80, give 330 / 4 =
     * 82.5, shown as 83. At 10 W and 80%/hr both power scores reach 0, so the result is (90 + 90)
     * / 4 = 45.
     */
    @Test
    fun combinesPhaseResultsIntoTheOverallScore() {
        // The mean of CPU, GPU, screen (100 less 15 a watt) and drain (100 less 2 per %/hr)
        assertEquals(83, combineBenchmarkScores(80, 100, 2.0, 10.0))
        // Power scores stop at 0
        assertEquals(45, combineBenchmarkScores(90, 90, 10.0, 80.0))
    }

    @Test
    fun ratesTheScoreInBands() {
        val score = mutableStateOf(0)
        rule.activity.setContent {
            Column {
                BenchmarkTabColumnContent(
                    Color.White, Color.Blue, Color.Black, mutableStateOf(true), Color.Gray, Color.Blue,
                    score, mutableStateOf(0), mutableStateOf(0), mutableStateOf(0.0), mutableStateOf(0.0),
                    mutableStateOf(false), mutableStateOf(0), mutableStateOf(0f), mutableStateOf(""),
                    mutableStateOf(emptySet()), mutableStateOf(0f), emptyList(), mutableStateOf(0)
                )(this)
            }
        }
        // 30 and 29 sit on either side of the change from 'may degrade soon' to 'poor', and both
        // are drawn in red.
        val bands = listOf(
            85 to ("Excellent battery health!" to MaterialGreen),
            70 to ("Battery is in good shape." to MaterialGreen),
            50 to ("Battery condition is average." to MaterialOrange),
            30 to ("Battery may degrade soon." to MaterialRed),
            29 to ("Battery health is poor." to MaterialRed)
        )
        for ((value, rating) in bands) {
            score.value = value
            rule.waitForIdle()
            val node = rule.onNodeWithText(rating.first).assertIsDisplayed()
            assertTrue(rating.first, node.pixelsIn(rule.activity, rating.second) > 20)
        }
    }
}
