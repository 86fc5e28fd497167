/*
 * Defines fixed, fully opaque ARGB colors for backgrounds, cards, hint and value text, tabs and a
 * set of accent shades, in light and dark pairs where the theme needs both.
 */
package com.brisarel.androidbatteryinfo.ui.theme

import androidx.compose.ui.graphics.Color

val DarkModeBackground = Color(0xFF010101)
val DarkModeCard = Color(0xFF19191C)

val LightModeBackground = Color(0xFFE9F3F9)
val LightModeCard = Color(0xFFFFFFFF)

val HintTextColorLight = Color(0xFF121212)
/**
 * Both value-text colors are the same blue, so only the hint color changes between modes.
 */
val ActualValueTextColorLight = Color(0xFF42A5F5)

val HintTextColorDark = Color(0xFFB0B0B0)
val ActualValueTextColorDark = Color(0xFF42A5F5)

/**
 * The selected tab color equals MaterialBlue in both modes.
 */
val TabSelectedTextColorLight = Color(0xFF1F87E5)
val TabUnselectedTextColorLight = Color(0xFF81D4FA)
val TabSelectedTextColorDark = Color(0xFF1F87E5)
val TabUnselectedTextColorDark = Color(0xFFFFFFFF)

val MaterialRed = Color(0xFFF44336)
val MaterialOrange = Color(0xFFFF9800)
val MaterialGreen = Color(0xFF4CAF50)
val MaterialYellow = Color(0xFFF6B93B)
val MaterialPurple = Color(0xFF7E57C2)
val MaterialBlue = Color(0xFF1F87E5)
