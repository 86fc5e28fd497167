package com.brisarel.androidbatteryinfo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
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
        // Set before launch, so the activity starts with a night configuration.
        RuntimeEnvironment.setQualifiers("+night")
        // AndroidViewModelFactory keeps the Application of the JVM's first test in a static: forget
        // it, so that ThemeViewModel reads this test's night configuration
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // Launched by hand after the qualifier and the reset; use closes the activity at the end.
        ActivityScenario.launch(MainActivity::class.java).use {
            // A "Light" button means the app started dark.
            rule.onNodeWithText("Light").assertIsDisplayed()
        }
    }
}
