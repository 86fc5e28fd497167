package com.brisarel.androidbatteryinfo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsWithAppBarAndSixTabs() {
        // The splash screen has handed over to the app theme
        assertEquals(R.style.Theme_AndroidBatteryInfo, rule.activity.themeResId)
        rule.onNodeWithText(rule.activity.getString(R.string.app_name)).assertIsDisplayed()
        for (tab in listOf("Overview", "Charging", "Analysis", "Usage", "Benchmark", "Tips")) {
            rule.onNodeWithText(tab).assertExists()
        }
    }
}
