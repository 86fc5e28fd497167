package com.brisarel.androidbatteryinfo

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import com.brisarel.androidbatteryinfo.database.AppDatabase
import com.brisarel.androidbatteryinfo.ui.theme.AndroidBatteryInfoTheme
import com.brisarel.androidbatteryinfo.viewmodel.AnalysisViewModel
import com.brisarel.androidbatteryinfo.viewmodel.ChargingViewModel
import com.brisarel.androidbatteryinfo.viewmodel.OverviewViewModel
import com.brisarel.androidbatteryinfo.viewmodel.ThemeViewModel
import com.brisarel.androidbatteryinfo.viewmodel.TipsViewModel
import com.brisarel.androidbatteryinfo.viewmodel.UsageViewModel

/**
 * Hosts the whole Compose UI; the five property-delegated view models are scoped to this activity
 * and survive configuration changes.
 */
class MainActivity : ComponentActivity() {
    private val themeViewModel: ThemeViewModel by viewModels()
    private val overviewViewModel: OverviewViewModel by viewModels()
    private val chargingViewModel: ChargingViewModel by viewModels()
    private val analysisViewModel: AnalysisViewModel by viewModels()
    private val usageViewModel: UsageViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installed before setContent so the splash screen can hand over to the first Compose
        // frame.
        installSplashScreen()
        val database = AppDatabase.getDatabase(this)
        // Unlike the others, this view model is built by hand on every onCreate, so it is
        // recreated on rotation rather than retained by the activity's view model store.
        val tipsViewModel = TipsViewModel(database.batteryTipDao())
        enableEdgeToEdge()
        setContent {
            // Recomposes the whole tree whenever the theme flow emits, driving both the bar icons
            // below and the app theme.
            val isDarkTheme by themeViewModel.isDarkTheme().collectAsState()

            // System bar icons are dark on a light theme and light on a dark theme
            SideEffect {
                // Runs after every successful recomposition, so the bar icon colours follow each
                // change of isDarkTheme without a separate listener.
                val window = this.window
                val insetsController = WindowCompat.getInsetsController(window, window.decorView)
                insetsController.isAppearanceLightStatusBars = !isDarkTheme
                insetsController.isAppearanceLightNavigationBars = !isDarkTheme
            }

            AndroidBatteryInfoTheme(darkTheme = isDarkTheme) {
                MainScreen(
                    themeViewModel = themeViewModel,
                    overviewViewModel = overviewViewModel,
                    chargingViewModel = chargingViewModel,
                    tipsViewModel = tipsViewModel,
                    analysisViewModel = analysisViewModel,
                    usageViewModel = usageViewModel,
                    activity = this
                )
            }
        }
    }
}
