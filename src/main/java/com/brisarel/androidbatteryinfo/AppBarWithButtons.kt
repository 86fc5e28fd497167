/*
 * Draws the top bar and lets the user switch the app's theme. The bar does not read the theme
 * itself. The caller passes isDarkTheme and the ThemeViewModel, and the button only calls
 * toggleTheme. The new look appears once the caller recomposes this bar with the changed flag.
 * Every colour, and the button's icon and word, is picked from that one flag.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brisarel.androidbatteryinfo.ui.theme.DarkModeBackground
import com.brisarel.androidbatteryinfo.ui.theme.HintTextColorLight
import com.brisarel.androidbatteryinfo.ui.theme.LightModeBackground
import com.brisarel.androidbatteryinfo.ui.theme.MaterialBlue
import com.brisarel.androidbatteryinfo.ui.theme.TabUnselectedTextColorDark
import com.brisarel.androidbatteryinfo.viewmodel.ThemeViewModel

/**
 * The app bar: the app's name and the button that switches between the dark and the light theme.
 * The button shows the theme it switches to, as an icon and a word.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppBarWithButtons(isDarkTheme: Boolean, themeViewModel: ThemeViewModel) {
    // The container and title colours follow isDarkTheme, so the bar and its button change
    // together after a toggle.
    TopAppBar(
        title = { Text(stringResource(R.string.app_name), fontWeight = FontWeight.Bold) },
        actions = {
            TextButton(
                onClick = { themeViewModel.toggleTheme() },
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialBlue)
            ) {
                // The icon has no content description because the word next to it already names
                // the theme the tap leads to.
                Icon(
                    painterResource(if (isDarkTheme) R.drawable.light_mode_24dp else R.drawable.dark_mode_24dp),
                    contentDescription = null
                )
                Text(if (isDarkTheme) "Light" else "Dark", modifier = Modifier.padding(start = 4.dp))
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = if (isDarkTheme) DarkModeBackground else LightModeBackground,
            titleContentColor = if (isDarkTheme) TabUnselectedTextColorDark else HintTextColorLight
        )
    )
}
