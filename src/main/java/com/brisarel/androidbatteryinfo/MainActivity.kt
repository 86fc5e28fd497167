/*
 * Hosts the app's single screen: the activity builds the view models and the theme, and MainScreen
 * lays a scrollable tab row over a six-page horizontal pager. Each view model's state flows are
 * collected as Compose state and passed into page composables, which hand them on to item
 * builders. The page the pager last settled on decides, through activatePage, which view model is
 * active and fetching. The lifecycle observer stops all of them on pause and revives the settled
 * page's view model on resume. The benchmark runs as a keyed coroutine effect that writes its
 * results into state held by MainScreen.
 */
package com.brisarel.androidbatteryinfo

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.brisarel.androidbatteryinfo.database.AppDatabase
import com.brisarel.androidbatteryinfo.dataclass.AnalysisData
import com.brisarel.androidbatteryinfo.dataclass.ChargingData
import com.brisarel.androidbatteryinfo.dataclass.OverviewGridData
import com.brisarel.androidbatteryinfo.ui.theme.ActualValueTextColorDark
import com.brisarel.androidbatteryinfo.ui.theme.ActualValueTextColorLight
import com.brisarel.androidbatteryinfo.ui.theme.AndroidBatteryInfoTheme
import com.brisarel.androidbatteryinfo.ui.theme.DarkModeBackground
import com.brisarel.androidbatteryinfo.ui.theme.DarkModeCard
import com.brisarel.androidbatteryinfo.ui.theme.HintTextColorDark
import com.brisarel.androidbatteryinfo.ui.theme.HintTextColorLight
import com.brisarel.androidbatteryinfo.ui.theme.LightModeBackground
import com.brisarel.androidbatteryinfo.ui.theme.LightModeCard
import com.brisarel.androidbatteryinfo.ui.theme.MaterialBlue
import com.brisarel.androidbatteryinfo.ui.theme.MaterialGreen
import com.brisarel.androidbatteryinfo.ui.theme.MaterialRed
import com.brisarel.androidbatteryinfo.ui.theme.PoppinsFamily
import com.brisarel.androidbatteryinfo.ui.theme.TabSelectedTextColorDark
import com.brisarel.androidbatteryinfo.ui.theme.TabSelectedTextColorLight
import com.brisarel.androidbatteryinfo.ui.theme.TabUnselectedTextColorDark
import com.brisarel.androidbatteryinfo.ui.theme.TabUnselectedTextColorLight
import com.brisarel.androidbatteryinfo.viewmodel.AnalysisViewModel
import com.brisarel.androidbatteryinfo.viewmodel.ChargingViewModel
import com.brisarel.androidbatteryinfo.viewmodel.OverviewViewModel
import com.brisarel.androidbatteryinfo.viewmodel.ThemeViewModel
import com.brisarel.androidbatteryinfo.viewmodel.TipsViewModel
import com.brisarel.androidbatteryinfo.viewmodel.UsageViewModel
import kotlinx.coroutines.launch

/**
 * Five view models come from viewModels(), so they are scoped to the activity and kept across
 * configuration changes; the tips view model is not among them.
 */
class MainActivity : ComponentActivity() {
    private val themeViewModel: ThemeViewModel by viewModels()
    private val overviewViewModel: OverviewViewModel by viewModels()
    private val chargingViewModel: ChargingViewModel by viewModels()
    private val analysisViewModel: AnalysisViewModel by viewModels()
    private val usageViewModel: UsageViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before super.onCreate, as the splash screen asks, so it can hand over to the
        // first Compose frame.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // The database and the tips view model are built by hand inside onCreate, so a new
        // TipsViewModel comes with each call, and it is given only the tip DAO.
        val database = AppDatabase.getDatabase(this)
        val tipsViewModel = TipsViewModel(database.batteryTipDao())
        // Content is drawn behind the system bars; MainScreen puts the Scaffold's inner padding on
        // its Column so the tabs stay clear of them.
        enableEdgeToEdge()
        setContent {
            // Collected here as well as inside MainScreen because the bar icons and the theme
            // wrapper need the flag before MainScreen composes.
            val isDarkTheme by themeViewModel.isDarkTheme.collectAsState()

            // System bar icons are dark on a light theme and light on a dark theme
            SideEffect {
                // setContent's lambda has no receiver, so this is the activity and window is its
                // window; SideEffect reruns after each successful recomposition of this scope, so
                // a theme switch updates the bars at once.
                val window = this.window
                val insetsController = WindowCompat.getInsetsController(window, window.decorView)
                insetsController.isAppearanceLightStatusBars = !isDarkTheme
                insetsController.isAppearanceLightNavigationBars = !isDarkTheme
            }

            AndroidBatteryInfoTheme(darkTheme = isDarkTheme) {
                // The activity is passed as the Context that activatePage hands to the view
                // models' fetch calls.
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

/** The tabs' titles and icons, in the pager's page order. */
private val mainTabs = listOf(
    "Overview" to R.drawable.overview_24dp,
    "Charging" to R.drawable.charging_24dp,
    "Analysis" to R.drawable.analysis_24dp,
    "Usage" to R.drawable.usage_24dp,
    "Benchmark" to R.drawable.benchmark_24dp,
    "Tips" to R.drawable.tips_24dp,
)

/** The benchmark's four phases, run in this order; each lasts a quarter of BENCHMARK_SECONDS. */
private val benchmarkPhases = listOf("CPU performance", "GPU rendering", "Screen power", "Battery drain")

/** The colours every page draws with, picked for the dark or the light theme. */
private class PageColors(isDarkTheme: Boolean) {
    // Each colour is fixed when the object is built; MainScreen builds a new PageColors on every
    // recomposition, so a theme change reaches all pages.
    val background = if (isDarkTheme) DarkModeBackground else LightModeBackground
    val card = if (isDarkTheme) DarkModeCard else LightModeCard
    val hint = if (isDarkTheme) HintTextColorDark else HintTextColorLight
    val value = if (isDarkTheme) ActualValueTextColorDark else ActualValueTextColorLight
    val selectedTab = if (isDarkTheme) TabSelectedTextColorDark else TabSelectedTextColorLight
    val unselectedTab = if (isDarkTheme) TabUnselectedTextColorDark else TabUnselectedTextColorLight
    // The icon tint is the same blue in both themes.
    val iconTint = MaterialBlue
}

/**
 * The whole screen: the app bar, the six tabs and their pages. Only the shown page's view model
 * is active: it polls, the others stop.
 */
@Composable
fun MainScreen(
    themeViewModel: ThemeViewModel,
    overviewViewModel: OverviewViewModel,
    chargingViewModel: ChargingViewModel,
    tipsViewModel: TipsViewModel,
    analysisViewModel: AnalysisViewModel,
    usageViewModel: UsageViewModel,
    activity: ComponentActivity
) {
    // Kept as a State rather than read with by, so the top bar receives the live State object
    // itself.
    val isDarkThemeState = themeViewModel.isDarkTheme.collectAsState()
    val isDarkTheme = isDarkThemeState.value
    val colors = PageColors(isDarkTheme)
    // The page count comes from mainTabs; in the pager's when below, any page past 4 falls to the
    // else branch, the tips page.
    val pagerState = rememberPagerState(pageCount = { mainTabs.size })
    // Scope for tab clicks; a scroll it starts is cancelled if MainScreen leaves the composition.
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // The page that last settled: its view model is the active one
    val selectedTab = remember { mutableStateOf<Int?>(null) }
    // Set while the user is in the usage-access settings, so that coming back reloads usage
    val showSettings = remember { mutableStateOf<Boolean?>(false) }

    // The benchmark's states live here, so a run and its results outlast a change of page
    val isTestComplete = remember { mutableStateOf(false) }
    val overallScore = remember { mutableStateOf(0) }
    val cpuScore = remember { mutableStateOf(0) }
    val gpuScore = remember { mutableStateOf(0) }
    val screenPower = remember { mutableStateOf(0.0) }
    val batteryDrainRate = remember { mutableStateOf(0.0) }
    val isRunning = remember { mutableStateOf(false) }
    // The timer starts full; each measured sample takes one off, and progress is timeLeft divided
    // by BENCHMARK_SECONDS, falling from 1.0.
    val timeLeft = remember { mutableStateOf(BENCHMARK_SECONDS) }
    val progress = remember { mutableStateOf(1.0f) }
    val statusText = remember { mutableStateOf("Initializing benchmark...") }
    // Indices of finished phases; the set is replaced by a new one on each add so Compose sees the
    // change.
    val completedTasks = remember { mutableStateOf(emptySet<Int>()) }
    val currentTask = remember { mutableStateOf(0) }
    // Smooths the stepwise drops of progress for the drawn bar; the label only names the
    // animation.
    val animatedProgress = animateFloatAsState(targetValue = progress.value, label = "benchmark")

    // Keyed on the lifecycle owner, so the observer effect is set up again only if the owner
    // itself changes.
    DisposableEffect(lifecycleOwner) {
        LifecycleObserverEffect(
            lifecycleOwner, overviewViewModel, chargingViewModel, analysisViewModel, usageViewModel,
            activity, pagerState, selectedTab, showSettings
        )(this) as DisposableEffectResult
    }

    // snapshotFlow emits the settled page at once and then only on change, so the first page is
    // activated on first composition and a swipe activates its target only after the pager comes
    // to rest, not the pages passed on the way.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.settledPage }.collect { page ->
            selectedTab.value = page
            activatePage(page, overviewViewModel, chargingViewModel, analysisViewModel, usageViewModel, activity)
        }
    }

    // The Start button sets isRunning: 20 s, a quarter per phase, one measurement a second
    LaunchedEffect(isRunning.value) {
        // The effect restarts whenever isRunning flips; a false value, including the one written
        // at the end, returns here, and a change mid-run cancels the running coroutine at its next
        // suspension point.
        if (!isRunning.value) return@LaunchedEffect
        // Integer division: with 20 seconds and four phases each phase takes 5 samples; an empty
        // phase would make average() return NaN, so BENCHMARK_SECONDS must be at least the phase
        // count.
        val phaseSeconds = BENCHMARK_SECONDS / benchmarkPhases.size
        // Only timer, progress and ticks are reset; the scores and isTestComplete keep the last
        // run's values until this run overwrites them.
        timeLeft.value = BENCHMARK_SECONDS
        progress.value = 1.0f
        completedTasks.value = emptySet()
        for (phase in benchmarkPhases.indices) {
            currentTask.value = phase
            statusText.value = benchmarkPhases[phase]
            // Sample calls run one after another, phaseSeconds of them; after the first phase of a
            // 20 second run timeLeft is 15 and progress 0.75.
            val samples = List(phaseSeconds) {
                measureBenchmarkSecond(phase, activity).also {
                    timeLeft.value -= 1
                    progress.value = timeLeft.value / BENCHMARK_SECONDS.toFloat()
                }
            }
            // The phase index picks the result slot: the first two averages are turned into
            // scores, the last two are stored as raw averages, with index 3 taking the else
            // branch.
            when (phase) {
                0 -> cpuScore.value = cpuScoreOf(samples.average())
                1 -> gpuScore.value = gpuScoreOf(samples.average())
                2 -> screenPower.value = samples.average()
                else -> batteryDrainRate.value = samples.average()
            }
            completedTasks.value += phase
        }
        // Combined only after all four phases, from the values just written.
        overallScore.value = combineBenchmarkScores(
            cpuScore.value, gpuScore.value, screenPower.value, batteryDrainRate.value
        )
        statusText.value = "Benchmark complete"
        isTestComplete.value = true
        // Clearing the flag re-keys the effect, whose guard then returns at once, and leaves the
        // flag free for a new run to set.
        isRunning.value = false
    }

    // The value MainScreenTopBar returns is invoked at once inside the slot, with the view model
    // and the live theme State.
    Scaffold(
        topBar = { MainScreenTopBar(themeViewModel, isDarkThemeState)() },
        containerColor = colors.background
    ) { innerPadding ->
        Column(Modifier.padding(innerPadding).fillMaxSize()) {
            // The row highlights currentPage, which follows a drag immediately, while view model
            // activation waits for settledPage.
            ScrollableTabRow(
                selectedTabIndex = pagerState.currentPage,
                containerColor = colors.background,
                edgePadding = 0.dp,
                indicator = { tabPositions ->
                    MainScreenTabIndicator(pagerState, colors.selectedTab)(tabPositions)
                }
            ) {
                // Tabs are built from mainTabs in order, so a tab's index is its pager page; a
                // click only starts the scroll in scope, and the settle that follows activates the
                // page through the flow above.
                mainTabs.forEachIndexed { index, (title, icon) ->
                    Tab(
                        selected = pagerState.currentPage == index,
                        onClick = { scope.launch { ScrollToPageAction(pagerState, index)() } },
                        text = { Text(title) },
                        icon = { Icon(painterResource(icon), contentDescription = null) },
                        selectedContentColor = colors.selectedTab,
                        unselectedContentColor = colors.unselectedTab
                    )
                }
            }
            // State that a page remembers itself lasts only while the pager keeps that page
            // composed, which is why the benchmark's state is held above.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                when (page) {
                    0 -> OverviewPage(overviewViewModel, colors, isDarkTheme)
                    1 -> ChargingPage(chargingViewModel, isDarkTheme)
                    2 -> AnalysisPage(analysisViewModel, colors)
                    // The usage page reads battery figures from the overview view model, whose
                    // setActiveTab is false while page 3 is shown, and gets showSettings to flag a
                    // trip to the settings.
                    3 -> UsagePage(usageViewModel, overviewViewModel, colors, isDarkTheme, showSettings)
                    // The benchmark page is a one-item list; its builder receives MainScreen's
                    // states, so it reads and writes them directly.
                    4 -> LazyColumn(Modifier.fillMaxSize()) {
                        item {
                            BenchmarkTabItemContent(
                                colors.card, colors.background, colors.iconTint, colors.hint,
                                isTestComplete, colors.hint.copy(alpha = 0.2f), MaterialBlue,
                                overallScore, cpuScore, gpuScore, screenPower, batteryDrainRate,
                                isRunning, timeLeft, progress, statusText, completedTasks,
                                animatedProgress, benchmarkPhases, currentTask
                            )(this)
                        }
                    }
                    else -> TipsPage(tipsViewModel, colors)
                }
            }
        }
    }
}

/** Makes the view model of [page] active and fetching; every other one stops. */
private fun activatePage(
    page: Int,
    overviewViewModel: OverviewViewModel,
    chargingViewModel: ChargingViewModel,
    analysisViewModel: AnalysisViewModel,
    usageViewModel: UsageViewModel,
    context: Context
) {
    // Every flag is set on each call, exactly one true for pages 0 to 3 and none for 4, 5 or -1;
    // page 2, for example, leaves only analysis active.
    overviewViewModel.setActiveTab(page == 0)
    chargingViewModel.setActiveTab(page == 1)
    analysisViewModel.setActiveTab(page == 2)
    usageViewModel.setActiveTab(page == 3)
    // The fetch runs after the flags, so the view model it calls is already marked active; pages 4
    // and 5 fetch nothing.
    when (page) {
        0 -> overviewViewModel.getOverviewBatteryData(context)
        1 -> chargingViewModel.getChargingData(context)
        2 -> analysisViewModel.getBatteryAnalysisData(context)
        3 -> usageViewModel.getUsageData(context)
    }
}

/**
 * Stops every view model's polling while the activity is paused and restarts the shown page's on
 * resume; coming back from the usage-access settings also reloads usage. The observer goes with
 * the effect.
 */
fun observeLifecycle(
    lifecycleOwner: LifecycleOwner,
    overviewViewModel: OverviewViewModel,
    chargingViewModel: ChargingViewModel,
    analysisViewModel: AnalysisViewModel,
    usageViewModel: UsageViewModel,
    context: Context,
    pagerState: PagerState,
    selectedTab: MutableState<Int?>,
    showSettings: MutableState<Boolean?>,
    scope: DisposableEffectScope
): Any {
    // A single observer reads selectedTab and showSettings as each event arrives, so it sees their
    // latest values without being rebuilt.
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // The page that last settled, or the pager's own before any has
                activatePage(
                    selectedTab.value ?: pagerState.currentPage, overviewViewModel, chargingViewModel,
                    analysisViewModel, usageViewModel, context
                )
                // showSettings is cleared before the reload, and that change also re-keys the
                // usage page's access check.
                if (showSettings.value == true) {
                    showSettings.value = false
                    usageViewModel.getUsageData(context)
                }
            }
            // No page is shown while paused: every view model stops
            Lifecycle.Event.ON_PAUSE -> activatePage(
                -1, overviewViewModel, chargingViewModel, analysisViewModel, usageViewModel, context
            )
            else -> Unit
        }
    }
    // The lifecycle replays events up to its current state to a new observer, so adding it while
    // resumed fires ON_RESUME at once.
    lifecycleOwner.lifecycle.addObserver(observer)
    // The returned result removes the observer when the effect is disposed or restarted, so no
    // stale observer keeps calling activatePage.
    return scope.onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
}

/** A full-width rounded card in the page's card colour. */
@Composable
private fun PageCard(colors: PageColors, content: @Composable ColumnScope.() -> Unit) {
    // Vertical padding spaces stacked cards; the content runs in the card's ColumnScope.
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
        content = content
    )
}

/**
 * Ten overview flows feed a header, a summary card, a two-column grid and a list of type rows;
 * each change recomposes the page.
 */
@Composable
private fun OverviewPage(viewModel: OverviewViewModel, colors: PageColors, isDarkTheme: Boolean) {
    val percentage by viewModel.batteryPercentage.collectAsState()
    val isCharging by viewModel.isCharging.collectAsState()
    val chargingType by viewModel.chargingType.collectAsState()
    val capacity by viewModel.batteryCapacity.collectAsState()
    val temperature by viewModel.batteryTemperature.collectAsState()
    val voltage by viewModel.batteryVoltage.collectAsState()
    val current by viewModel.batteryCurrent.collectAsState()
    val batteryType by viewModel.batteryType.collectAsState()
    val health by viewModel.batteryHealth.collectAsState()
    val remainingTime by viewModel.batteryRemainingTime.collectAsState()

    // Rebuilt only when one of its four keys changes; if capacity has a fraction, toInt drops it,
    // so 4999.8 shows as 4999 mAh.
    val gridItems = remember(capacity, current, temperature, voltage) {
        mutableStateListOf(
            OverviewGridData(R.drawable.capacity_24dp, "Capacity", "${capacity.toInt()} mAh", false),
            OverviewGridData(R.drawable.current_24dp, "Current", "$current mA", true),
            OverviewGridData(R.drawable.temperature_24dp, "Temperature", "$temperature °C", false),
            OverviewGridData(R.drawable.voltage_24dp, "Voltage", "$voltage V", false)
        )
    }
    // Built fresh on every recomposition, unlike the grid list, so it always carries the latest
    // type, health and charging type.
    val batteryTypeList = listOf(
        BatteryTypeData(R.drawable.type_24dp, "Battery type", batteryType),
        BatteryTypeData(R.drawable.health_24dp, "Battery health", health),
        BatteryTypeData(R.drawable.charging_type_24dp, "Charging type", chargingType)
    )

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 8.dp)) {
        item {
            Column(
                Modifier.fillMaxWidth().padding(vertical = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Icon and tint both follow isCharging: the charging image in green, or the
                // discharging one in red.
                Icon(
                    painterResource(
                        if (isCharging) R.drawable.battery_charging_200dp else R.drawable.discharging_24dp
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(96.dp),
                    tint = if (isCharging) MaterialGreen else MaterialRed
                )
                Text(
                    "$percentage%",
                    color = colors.value,
                    fontFamily = PoppinsFamily,
                    fontWeight = FontWeight.Bold,
                    fontSize = 48.sp
                )
                Text(if (isCharging) "Charging" else "Discharging", color = colors.hint)
            }
        }
        item(content = OverviewCardItem(colors.card, isCharging, colors.hint, remainingTime, colors.value, colors.iconTint))
        item {
            // A lazy grid inside a LazyColumn needs a bounded height, hence the fixed 240 dp, and
            // its own scrolling is off so drags reach the outer list; four items in two columns
            // make two rows.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxWidth().height(240.dp),
                userScrollEnabled = false
            ) {
                items(gridItems.size, itemContent = OverviewGridItemContent(gridItems, colors.iconTint, isDarkTheme))
            }
        }
        item(content = OtherBatteryDataTextItem(colors.hint))
        // Called on the LazyListScope, so it adds its rows straight into this list; colours cross
        // as the Long bits of Color.value.
        BatteryTypeListContent(
            batteryTypeList, colors.card.value.toLong(), colors.hint.value.toLong(), 28f,
            colors.value.value.toLong(), colors.iconTint.value.toLong()
        )(this)
    }
}

@Composable
private fun ChargingPage(viewModel: ChargingViewModel, isDarkTheme: Boolean) {
    val current by viewModel.batteryCurrent.collectAsState()
    val voltage by viewModel.batteryVoltage.collectAsState()
    val temperature by viewModel.batteryTemperature.collectAsState()
    // A new ChargingData on each recomposition carries the latest three readings to all three
    // items.
    val data = ChargingData(current, voltage, temperature)
    LazyColumn(Modifier.fillMaxSize().padding(8.dp)) {
        item { ChargingCurrentItem(data, isDarkTheme)(this) }
        item { ChargingVoltageItem(data, isDarkTheme)(this) }
        item { ChargingTemperatureItem(data, isDarkTheme)(this) }
    }
}

@Composable
private fun AnalysisPage(viewModel: AnalysisViewModel, colors: PageColors) {
    // Estimations is read into a local because it also feeds the time scale below.
    val estimations by viewModel.batteryEstimations.collectAsState()
    val data = AnalysisData(
        batteryPercentage = viewModel.batteryPercentage.collectAsState().value,
        batteryCapacity = viewModel.batteryCapacity.collectAsState().value,
        batteryCurrent = viewModel.batteryCurrent.collectAsState().value,
        isCharging = viewModel.isCharging.collectAsState().value,
        batteryState = viewModel.batteryState.collectAsState().value,
        batteryEstimations = estimations,
        averageChargingCurrent = viewModel.averageChargingCurrent.collectAsState().value,
        maxChargingCurrent = viewModel.maxChargingCurrent.collectAsState().value,
        minChargingCurrent = viewModel.minChargingCurrent.collectAsState().value,
        averageDischargingCurrent = viewModel.averageDischargingCurrent.collectAsState().value,
        maxDischargingCurrent = viewModel.maxDischargingCurrent.collectAsState().value,
        minDischargingCurrent = viewModel.minDischargingCurrent.collectAsState().value
    )
    // The longest estimate sets the maximum passed to the card; with times parsed as 90 and 45
    // minutes it is 90, and with no estimates it falls back to 0.
    val maxTimeInMinutes = estimations.values.maxOfOrNull { parseTimeToMinutes(it) } ?: 0
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 8.dp)) {
        item { PageCard(colors) { AnalysisTabColumnContent(colors.hint, data, colors.value)(this) } }
        item {
            PageCard(colors) {
                // AnalysisCardContent's result is used as a receiver, and its Content is called
                // inside the card.
                with(
                    AnalysisCardContent(
                        colors.hint.value.toLong(), data, maxTimeInMinutes.toFloat(),
                        colors.iconTint.value.toLong(), colors.value.value.toLong()
                    )
                ) { Content() }
            }
        }
    }
}

/** Whether the user allowed this app usage access in the system settings. */
private fun hasUsageAccess(context: Context): Boolean {
    // checkOpNoThrow is deprecated, hence the suppression; it reports the mode for this app's own
    // uid and package.
    val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    @Suppress("DEPRECATION")
    val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
    // Only MODE_ALLOWED counts; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all read as no access.
    return mode == AppOpsManager.MODE_ALLOWED
}

@Composable
private fun UsagePage(
    usageViewModel: UsageViewModel,
    overviewViewModel: OverviewViewModel,
    colors: PageColors,
    isDarkTheme: Boolean,
    showSettings: MutableState<Boolean?>
) {
    // The context serves both the access check and starting the settings activity.
    val context = LocalContext.current
    val usageStats by usageViewModel.usageStats.collectAsState()
    // Checked again when the user comes back from the settings
    val hasAccess = remember(showSettings.value) { hasUsageAccess(context) }
    val percentage by overviewViewModel.batteryPercentage.collectAsState()
    val capacity by overviewViewModel.batteryCapacity.collectAsState()
    val isCharging by overviewViewModel.isCharging.collectAsState()
    val temperature by overviewViewModel.batteryTemperature.collectAsState()
    val voltage by overviewViewModel.batteryVoltage.collectAsState()
    val remainingTime by overviewViewModel.batteryRemainingTime.collectAsState()
    // Copied into a state list of Any whenever usageStats changes to a new value.
    val usageItems = remember(usageStats) { mutableStateListOf<Any>().apply { addAll(usageStats) } }

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 8.dp)) {
        // The prompt card shows only while access is missing and sits above the usage list.
        if (!hasAccess) {
            item {
                PageCard(colors) {
                    Text(
                        "Usage access is off. Allow it to see how long each app was used during the last day.",
                        color = colors.hint,
                        modifier = Modifier.padding(16.dp)
                    )
                    // showSettings is set before leaving, so on return the resume observer reloads
                    // usage and clears the flag, and both changes re-run the access check.
                    Button(
                        onClick = {
                            showSettings.value = true
                            context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
                        },
                        modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
                    ) { Text("Open usage access settings") }
                }
            }
        }
        // The usage list's status colour follows isCharging, green or red, as on the overview
        // icon.
        UsageListContent(
            colors.card.value.toLong(), percentage, capacity, isCharging, temperature,
            colors.hint.value.toLong(), voltage, colors.value.value.toLong(),
            colors.iconTint.value.toLong(), isDarkTheme, remainingTime,
            (if (isCharging) MaterialGreen else MaterialRed).value.toLong(), usageItems
        )(this)
    }
}

@Composable
private fun TipsPage(tipsViewModel: TipsViewModel, colors: PageColors) {
    // Tips come from the hand-built view model, which is also passed on so the list can act on
    // tips through it.
    val tips by tipsViewModel.tips.collectAsState()
    // Expanded flags per Int key, remembered inside this page, so they last only while the pager
    // keeps the page composed.
    val expandedStates = remember { mutableStateMapOf<Int, Boolean>() }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 8.dp)) {
        TipsListContent(
            tips, expandedStates, colors.card.value.toLong(), colors.hint.value.toLong(),
            colors.value.value.toLong(), tipsViewModel
        )(this)
    }
}
