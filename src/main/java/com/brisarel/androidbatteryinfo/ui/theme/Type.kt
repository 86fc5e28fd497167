/*
 * Declares the app font families and the Material 3 Typography that the theme uses. Only three
 * text styles are set, and the rest keep the Material defaults.
 */
package com.brisarel.androidbatteryinfo.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.brisarel.androidbatteryinfo.R

/**
 * Each family registers a single weight, so a style must ask for that weight to get the exact
 * face.
 */
val RobotoFamily = FontFamily(
    Font(R.font.roboto_light, weight = FontWeight.Light),
)

val PoppinsFamily = FontFamily(
    Font(R.font.poppins_bold, weight = FontWeight.Bold)
)

/**
 * All three styles use the light Roboto face and differ only in size: 20, 16 and 12 sp.
 */
val Typography = Typography(
    titleLarge = TextStyle(
        fontFamily = RobotoFamily,
        fontWeight = FontWeight.Light,
        fontSize = 20.sp
    ),
    bodyLarge = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Light,
        fontFamily = RobotoFamily,
    ),
    labelSmall = TextStyle(
        fontFamily = RobotoFamily,
        fontWeight = FontWeight.Light,
        fontSize = 12.sp
    )

)
