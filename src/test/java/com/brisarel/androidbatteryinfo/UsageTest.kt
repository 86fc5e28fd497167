/*
 * Drives the Usage page and UsageViewModel under Robolectric with fake apps and daily usage
 * buckets seeded into the shadow package manager and UsageStatsManager. The helpers install apps,
 * add buckets that end a chosen time before now, and set the usage-stats app op. The tests then
 * open the Usage page, or run a view-model load directly, and check duration labels, last-used
 * text, sort order and that system apps are left out. Seeding has to happen before the page is
 * opened or the load starts, because that is when the data is read.
 */
package com.brisarel.androidbatteryinfo

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color as AndroidColor
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Process
import android.provider.Settings
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brisarel.androidbatteryinfo.dataclass.UsageData
import com.brisarel.androidbatteryinfo.viewmodel.UsageViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

private val context get() = ApplicationProvider.getApplicationContext<Context>()

/** Installs an app on the Robolectric device, with [foregroundMs] of use today if given. */
private fun install(packageName: String, label: String, foregroundMs: Long? = null, system: Boolean = false) {
    val app = ApplicationInfo().apply {
        this.packageName = packageName
        nonLocalizedLabel = label
        // FLAG_SYSTEM marks an app as a system app, and the tests expect such apps never to appear
        // as rows.
        flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
    }
    shadowOf(context.packageManager).installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = app
    })
    // Gives each seeded package an icon drawable, so icon lookups for these packages return one.
    shadowOf(context.packageManager).setApplicationIcon(packageName, ColorDrawable(AndroidColor.CYAN))
    // A null duration installs the app with no bucket, so it still gets a row but with no recorded
    // use.
    foregroundMs?.let { addUse(packageName, it) }
}

/** A daily usage bucket of [packageName] with [foregroundMs] of use, ending [agoMs] before now. */
private fun addUse(packageName: String, foregroundMs: Long, agoMs: Long = 0) {
    // Each bucket spans one hour ending at end, and its last use is 60 000 ms before end. With
    // agoMs of 0 that last use is now minus one minute, which is the time the tests format.
    val end = System.currentTimeMillis() - agoMs
    shadowOf(context.getSystemService(UsageStatsManager::class.java)).addUsageStats(
        UsageStatsManager.INTERVAL_DAILY,
        UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(end - 3_600_000)
            .setLastTimeStamp(end).setLastTimeUsed(end - 60_000).setTotalTimeInForeground(foregroundMs).build()
    )
}

/**
 * Sets the app op for this app's own uid and package, so MODE_IGNORED hides the data and
 * MODE_ALLOWED grants access.
 */
private fun setUsageAccess(mode: Int) {
    (context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, mode)
}

@RunWith(AndroidJUnit4::class)
class UsageTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun listsAppsByForegroundTime() {
        // 90 × 60 000 ms is 90 min, shown as "1 h, 30 min". Beta's 30 000 ms is under a minute,
        // and Gamma has no bucket.
        install("com.example.alpha", "Alpha", 90 * 60_000L)
        install("com.example.beta", "Beta", 30_000L)
        install("com.example.gamma", "Gamma")
        // Five hours of use still gives no row, because the app is flagged as a system app.
        install("com.example.system", "System", 5 * 3_600_000L, system = true)
        rule.onNodeWithText("Usage").performClick()
        // The data loads asynchronously, so the test waits up to 5 s for the first row.
        rule.waitUntil(5000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Alpha")).fetchSemanticsNodes().isNotEmpty() }

        rule.onNodeWithText("1 h, 30 min").assertIsDisplayed()
        // Beta's 30 s and Gamma's no use at all
        rule.onAllNodesWithText("Less than 1 min").assertCountEquals(2)
        val alpha = rule.onNodeWithText("Alpha").fetchSemanticsNode().boundsInRoot
        val beta = rule.onNodeWithText("Beta").fetchSemanticsNode().boundsInRoot
        // More foreground time sorts higher, so Alpha's row sits above Beta's (smaller top).
        assertTrue(alpha.top < beta.top)
        rule.onNodeWithText("Last used: Not used recently").assertExists()
        val lastUsed = SimpleDateFormat("dd MMM, HH:mm", Locale.US).format(Date(System.currentTimeMillis() - 60_000))
        // Alpha and Beta share the last-used time of now minus 60 s, formatted in the US locale,
        // so the label appears twice.
        rule.onAllNodesWithText("Last used: $lastUsed").assertCountEquals(2)
        rule.onNodeWithText("Gamma").assertExists()
        rule.onNodeWithText("System").assertDoesNotExist()
        rule.onNodeWithText("Battery now").assertIsDisplayed()
    }

    @Test
    fun asksForUsageAccessAndReloadsOnReturn() {
        // With access denied the page shows the settings prompt instead of the list.
        setUsageAccess(AppOpsManager.MODE_IGNORED)
        rule.onNodeWithText("Usage").performClick()
        rule.onNodeWithText("Open usage access settings").assertIsDisplayed().performClick()
        // The shadow activity records the started intent, so the test checks that it targets the
        // usage-access settings screen.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(rule.activity).nextStartedActivity.action)
        rule.waitForIdle()

        // In the settings the user grants access; meanwhile an app was used
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        // Access is granted and Delta installed while the activity is only STARTED, so only the
        // return to RESUMED can make Delta appear.
        setUsageAccess(AppOpsManager.MODE_ALLOWED)
        install("com.example.delta", "Delta", 5 * 60_000L)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitUntil(5000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Delta")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Open usage access settings").assertDoesNotExist()
        // 5 × 60 000 ms formats as "5 min".
        rule.onNodeWithText("5 min").assertExists()
    }
}

/** UsageViewModel's rules, through a load as the Usage page starts it. */
@RunWith(AndroidJUnit4::class)
class UsageViewModelTest {
    /**
     * Polls every 10 ms, idling the main looper so posted work runs, until rows arrive or 5 s
     * pass. On timeout it returns whatever list the view model holds, possibly empty.
     */
    private fun load(): List<UsageData> {
        val viewModel = UsageViewModel()
        viewModel.getUsageData(context)
        val deadline = System.nanoTime() + 5_000_000_000L
        while (viewModel.usageStats.value.isEmpty() && System.nanoTime() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return viewModel.usageStats.value
    }

    @Test
    fun formatsAndSortsNonSystemApps() {
        install("com.example.short", "Short", 45 * 60_000L)
        install("com.example.long", "Long", 2 * 3_600_000L + 5 * 60_000L)
        install("com.example.core", "Core", 9 * 3_600_000L, system = true)
        install("com.example.idle", "Idle")
        val rows = load()
        // Long's 125 min outranks Short's 45 min.
        assertEquals(listOf("Long", "Short"), rows.take(2).map { it.appName })
        assertEquals(listOf("2 h, 5 min", "45 min"), rows.take(2).map { it.usageTimeFormatted })
        assertTrue(rows.none { it.appName == "Core" })
        // Idle has no bucket, so it sorts last with the not-used text.
        assertEquals("Idle" to "Not used recently", rows.last().let { it.appName to it.lastTimeUsed })
    }

    @Test
    fun addsUpTheDailyBucketsOfTheLastDay() {
        install("com.example.long", "Long", 2 * 3_600_000L + 5 * 60_000L)
        install("com.example.split", "Split", 30 * 60_000L)
        // Yesterday's bucket of the same app, still inside the last 24 hours
        addUse("com.example.split", 100 * 60_000L, agoMs = 20 * 3_600_000L)
        val rows = load()
        // Split's buckets add up to 30 + 100 = 130 min ("2 h, 10 min"), which puts it ahead of
        // Long's 125 min.
        assertEquals(listOf("Split" to "2 h, 10 min", "Long" to "2 h, 5 min"), rows.take(2).map { it.appName to it.usageTimeFormatted })
        val lastUsed = SimpleDateFormat("dd MMM, HH:mm", Locale.US).format(Date(System.currentTimeMillis() - 60_000))
        // The newest last use wins. Today's bucket at now minus 60 s is later than yesterday's,
        // which is 20 h earlier.
        assertEquals(lastUsed, rows.first().lastTimeUsed)
    }
}
