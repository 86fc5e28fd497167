/*
 * Loads per-app foreground usage for the last 24 hours from UsageStatsManager on the IO
 * dispatcher, joins it with the installed non-system apps, and publishes the list through
 * usageStats, longest use first. setActiveTab and getUsageData share fetchJob: a new load starts
 * only when none is running, and marking the tab inactive cancels the running one. Apps that fail
 * to load are left out instead of failing the whole list.
 */
package com.brisarel.androidbatteryinfo.viewmodel

import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brisarel.androidbatteryinfo.dataclass.UsageData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.floor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "USAGE_DEBUG_TAG"

class UsageViewModel : ViewModel() {
    private val _isActiveTab = MutableStateFlow(false)
    val isActiveTab: StateFlow<Boolean> = _isActiveTab.asStateFlow()

    private val _usageStats = MutableStateFlow<List<UsageData>>(emptyList())
    val usageStats: StateFlow<List<UsageData>> = _usageStats.asStateFlow()

    /**
     * The single in-flight load, checked by getUsageData and cancelled by setActiveTab.
     */
    private var fetchJob: Job? = null

    fun setActiveTab(isActive: Boolean) {
        // Only an actual change is applied, so repeated calls with the same value neither re-emit
        // nor cancel anything.
        if (_isActiveTab.value != isActive) {
            _isActiveTab.value = isActive
            if (!isActive) {
                // Cancelling leaves usageStats holding its previous list, because the new list is
                // never assigned.
                fetchJob?.cancel()
            }
        }
    }

    fun getUsageData(context: Context) {
        // A finished or cancelled job reports inactive, so only an overlapping call is skipped.
        if (fetchJob?.isActive == true) {
            Log.i(TAG, "Skipping update: A fetch job is already running.")
            return
        }

        fetchJob = viewModelScope.launch {
            Log.i(TAG, "Getting usage data for battery...")

            val usage = loadUsageStats(context)
            // If the job was cancelled during loading, withContext throws on return and this
            // assignment never runs.
            _usageStats.value = usage
        }
    }

    private suspend fun loadUsageStats(context: Context): List<UsageData> = withContext(Dispatchers.IO) {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val packageManager = context.packageManager

        val currentTime = System.currentTimeMillis()
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in Int before widening to Long.
        val dayBefore = currentTime - (1000 * 60 * 60 * 24)

        val usageStats: List<UsageStats> = usageStatsManager.queryUsageStats(
            UsageStatsManager.INTERVAL_DAILY,
            dayBefore,
            currentTime
        )

        // The window spans two daily buckets, so a package's entries are merged: the foreground
        // times are summed and the latest use is kept.
        val usageStatsMap = usageStats.groupBy { it.packageName }
            .mapValues { (_, stats) -> stats.reduce { merged, next -> merged.apply { add(next) } } }

        val packages = packageManager.getInstalledApplications(0)

        val sdf = SimpleDateFormat("dd MMM, HH:mm", Locale.US)

        packages
            // Skip system apps
            .filter { (it.flags and ApplicationInfo.FLAG_SYSTEM) == 0 }
            .mapNotNull { appInfo ->
                try {
                    val packageName = appInfo.packageName
                    val statsForApp = usageStatsMap[packageName]
                    val label = packageManager.getApplicationLabel(appInfo).toString()
                    val icon = packageManager.getApplicationIcon(packageName)

                    // Apps with no entry in the window still appear with 0 ms and sort to the end.
                    val timeInMillis = statsForApp?.totalTimeInForeground ?: 0L
                    val timeFormatted = formatMillis(timeInMillis)

                    val timeLastUsed = if (statsForApp != null && statsForApp.lastTimeUsed > 0) {
                        sdf.format(Date(statsForApp.lastTimeUsed)) ?: "Not used recently"
                    } else {
                        "Not used recently"
                    }

                    UsageData(
                        appName = label,
                        packageName = packageName,
                        icon = icon,
                        usageTimeMillis = timeInMillis,
                        usageTimeFormatted = timeFormatted,
                        lastTimeUsed = timeLastUsed
                    )
                } catch (e: Exception) {
                    // A failing lookup, such as a package removed between listing and icon
                    // loading, drops only that app.
                    Log.w(TAG, "Error loading app info: ${e.message}")
                    null
                }
            }
            .sortedByDescending { it.usageTimeMillis }
    }

    private fun formatMillis(millis: Long): String {
        // Example: 3,725,000 ms gives 62 total minutes, so 1 hour and 2 minutes, "1 h, 2 min";
        // 45,000 ms gives 0 minutes and falls to "Less than 1 min".
        val totalMins = millis / (1000 * 60)
        val hours = floor(totalMins / 60.0).toInt()
        val minutes = (totalMins % 60).toInt()
        return when {
            hours > 0 -> "$hours h, $minutes min"
            minutes > 0 -> "$minutes min"
            else -> "Less than 1 min"
        }
    }
}
