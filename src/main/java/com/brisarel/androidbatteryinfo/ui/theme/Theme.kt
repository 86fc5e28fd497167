/*
 * Picks a Material 3 color scheme and wraps the content in MaterialTheme with the app Typography.
 * The fixed dark and light schemes override only the background and keep the Material defaults for
 * every other role.
 */
package com.brisarel.androidbatteryinfo.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

private val DarkColorScheme = darkColorScheme(
    background = DarkModeBackground
)

private val LightColorScheme = lightColorScheme(
    background = LightModeBackground
)

/**
 * darkTheme follows the system setting by default, and dynamicColor is off unless a caller asks
 * for it.
 */
@Composable
fun AndroidBatteryInfoTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic color is checked first but needs Android 12 (S) or newer, so on an SDK 30 device
        // with dynamicColor on and a dark theme the code falls through to DarkColorScheme.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
