/*
 * Renders the app bar by passing the current dark-theme flag and the theme view model to
 * AppBarWithButtons.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.brisarel.androidbatteryinfo.viewmodel.ThemeViewModel

/**
 * Helper class to organize top bar content
 */
internal class MainScreenTopBar(
    private val themeViewModel: ThemeViewModel,
    private val isDarkTheme: State<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Reading isDarkTheme.value during composition makes this bar recompose whenever the flag
        // changes.
        AppBarWithButtons(
            isDarkTheme.value,
            themeViewModel
        )
    }
}
