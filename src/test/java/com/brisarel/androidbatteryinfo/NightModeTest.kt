package com.brisarel.androidbatteryinfo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AndroidJUnit4::class)
class NightModeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun startsDarkWhenTheSystemIsInNightMode() {
        RuntimeEnvironment.setQualifiers("+night")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Light").assertIsDisplayed()
        }
    }
}
