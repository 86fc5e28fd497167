/*
 * Checks MainActivity as a whole: the first app bar and tab row, the dark/light switch through
 * ThemeViewModel and the system bar appearance, and which of the four polling view models is
 * active as pages change and the activity pauses and resumes. View models come from
 * ViewModelProvider on the activity, so they are the same instances the screen uses.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brisarel.androidbatteryinfo.ui.theme.DarkModeBackground
import com.brisarel.androidbatteryinfo.ui.theme.LightModeBackground
import com.brisarel.androidbatteryinfo.viewmodel.AnalysisViewModel
import com.brisarel.androidbatteryinfo.viewmodel.ChargingViewModel
import com.brisarel.androidbatteryinfo.viewmodel.OverviewViewModel
import com.brisarel.androidbatteryinfo.viewmodel.ThemeViewModel
import com.brisarel.androidbatteryinfo.viewmodel.UsageViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val appName get() = rule.activity.getString(R.string.app_name)

    @Test
    fun startsWithAppBarAndSixTabs() {
        // The splash screen has handed over to the app theme
        assertEquals(R.style.Theme_AndroidBatteryInfo, rule.activity.themeResId)
        rule.onNodeWithText(appName).assertIsDisplayed()
        // Uses assertExists rather than assertIsDisplayed, since later tabs may lie outside the
        // visible part of the tab row.
        for (tab in listOf("Overview", "Charging", "Analysis", "Usage", "Benchmark", "Tips")) {
            rule.onNodeWithText(tab).assertExists()
        }
        rule.onNodeWithText("Overview").assertIsSelected()
    }

    @Test
    fun themeButtonSwitchesDarkAndLight() {
        val themeViewModel = ViewModelProvider(rule.activity)[ThemeViewModel::class.java]
        val bars = WindowCompat.getInsetsController(rule.activity.window, rule.activity.window.decorView)
        // Before any click, the app bar title area shows the light background.
        assertTrue(rule.onNodeWithText(appName).pixelsIn(rule.activity, LightModeBackground) > 0)

        // The button's label names the theme it switches to, so after the switch it reads Light.
        rule.onNodeWithText("Dark").performClick()
        rule.onNodeWithText("Light").assertIsDisplayed()
        assertTrue(themeViewModel.isDarkTheme.value)
        assertTrue(rule.onNodeWithText(appName).pixelsIn(rule.activity, DarkModeBackground) > 0)
        // In the dark theme, light appearance is off for both the status bar and the navigation
        // bar.
        assertFalse(bars.isAppearanceLightStatusBars)
        assertFalse(bars.isAppearanceLightNavigationBars)

        rule.onNodeWithText("Light").performClick()
        rule.onNodeWithText("Dark").assertIsDisplayed()
        assertFalse(themeViewModel.isDarkTheme.value)
        assertTrue(bars.isAppearanceLightStatusBars)
    }

    @Test
    fun onlyTheShownPagePolls() {
        val provider = ViewModelProvider(rule.activity)
        val overview = provider[OverviewViewModel::class.java]
        val charging = provider[ChargingViewModel::class.java]
        val analysis = provider[AnalysisViewModel::class.java]
        val usage = provider[UsageViewModel::class.java]
        // The order is Overview, Charging, Analysis, Usage, and exactly one of them should be true
        // while the activity is resumed.
        val active = { listOf(overview.isActiveTab.value, charging.isActiveTab.value, analysis.isActiveTab.value, usage.isActiveTab.value) }
        assertEquals(listOf(true, false, false, false), active())

        rule.onNodeWithText("Charging").performClick()
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Current chart", substring = true).assertIsDisplayed()
        assertEquals(listOf(false, true, false, false), active())

        // A left swipe moves the pager from Charging to the next page, Analysis, and the tab
        // selection follows.
        rule.onRoot().performTouchInput { swipeLeft() }
        rule.waitForIdle()
        rule.onNodeWithText("Battery analysis").assertIsDisplayed()
        rule.onNodeWithText("Analysis").assertIsSelected()
        assertEquals(listOf(false, false, true, false), active())

        // Leaving RESUMED deactivates every page, and returning reactivates only the page still
        // shown.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        assertEquals(listOf(false, false, false, false), active())
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        assertEquals(listOf(false, false, true, false), active())
    }
}
