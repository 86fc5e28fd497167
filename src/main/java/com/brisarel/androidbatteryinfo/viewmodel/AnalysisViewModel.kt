/*
 * Polls battery state every two seconds while an analysis tab is active and publishes the readings
 * through read-only StateFlows for the UI. A caller must first mark the tab active with
 * setActiveTab and then call getBatteryAnalysisData, which starts one polling coroutine. Each poll
 * reads a sticky battery broadcast, the platform capacity and the instantaneous current, then
 * updates rolling charging or discharging statistics and per-activity runtime estimates. The
 * histories and flows are only written by that single coroutine, and deactivating the tab cancels
 * it, so polling resumes only after getBatteryAnalysisData is called again.
 */
package com.brisarel.androidbatteryinfo.viewmodel

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

private const val TAG = "BATTERY_DEBUG_TAG"

class AnalysisViewModel : ViewModel() {

    private val _isActiveTab = MutableStateFlow(false)
    val isActiveTab = _isActiveTab.asStateFlow()

    /**
     * Holds the only polling coroutine, so setActiveTab can stop it and getBatteryAnalysisData can
     * refuse to start a second one.
     */
    private var fetchJob: Job? = null

    fun setActiveTab(isActive: Boolean) {
        if (_isActiveTab.value != isActive) {
            _isActiveTab.value = isActive
            if (!isActive) {
                // Cancelling the job ends polling for good; setting the tab active again does not
                // restart it without another getBatteryAnalysisData call.
                fetchJob?.cancel()
            }
        }
    }

    private val _batteryPercentage = MutableStateFlow(0)
    val batteryPercentage = _batteryPercentage.asStateFlow()

    private val _batteryCapacity = MutableStateFlow(0.0)
    val batteryCapacity = _batteryCapacity.asStateFlow()

    private val _batteryCurrent = MutableStateFlow(0)
    val batteryCurrent = _batteryCurrent.asStateFlow()

    private val _isCharging = MutableStateFlow(false)
    val isCharging = _isCharging.asStateFlow()

    private val _batteryState = MutableStateFlow("Unknown")
    val batteryState = _batteryState.asStateFlow()

    private val _batteryEstimations = MutableStateFlow<Map<String, String>>(emptyMap())
    val batteryEstimations = _batteryEstimations.asStateFlow()

    private val _averageChargingCurrent = MutableStateFlow(0.0)
    val averageChargingCurrent = _averageChargingCurrent.asStateFlow()

    private val _maxChargingCurrent = MutableStateFlow(0)
    val maxChargingCurrent = _maxChargingCurrent.asStateFlow()

    private val _minChargingCurrent = MutableStateFlow(0)
    val minChargingCurrent = _minChargingCurrent.asStateFlow()

    private val _averageDischargingCurrent = MutableStateFlow(0.0)
    val averageDischargingCurrent = _averageDischargingCurrent.asStateFlow()

    private val _maxDischargingCurrent = MutableStateFlow(0)
    val maxDischargingCurrent = _maxDischargingCurrent.asStateFlow()

    private val _minDischargingCurrent = MutableStateFlow(0)
    val minDischargingCurrent = _minDischargingCurrent.asStateFlow()

    /**
     * Each list is a sliding window of at most 10 magnitudes in mA. Reset functions clear only the
     * published flows, so these windows keep old samples across charge-state switches.
     */
    private val chargingCurrentHistory = mutableListOf<Int>()
    private val dischargingCurrentHistory = mutableListOf<Int>()
    /**
     * Keeps the last 20 percentage readings, with the oldest dropped first.
     */
    private val batteryPercentageChanges = mutableListOf<Int>()

    fun getBatteryAnalysisData(context: Context) {
        if (fetchJob?.isActive == true) {
            Log.i(TAG, "Skipping update for analysis tab: A job is already running.")
            return
        }

        fetchJob = viewModelScope.launch {
            // The loop condition is the collected Boolean, not the coroutine's state. When a false
            // value arrives, collectLatest cancels the running loop at its delay, and the new
            // false value skips the loop.
            _isActiveTab.collectLatest { isActive ->
                while (isActive) {
                    Log.i(TAG, "Fetching battery analysis data...")
                    fetchBatteryData(context)
                    delay(2000)
                }
            }
        }
    }

    private fun fetchBatteryData(context: Context) {
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
        // intent without subscribing to updates.
        val batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        if (batteryStatus != null) {
            val percentage = getBatteryPercentage(batteryStatus)
            val capacity = getBatteryCapacity(context)
            val current = getBatteryCurrent(context)
            val charging = isDeviceCharging(batteryStatus)

            _batteryPercentage.value = percentage
            _batteryCapacity.value = capacity
            _batteryCurrent.value = current
            _isCharging.value = charging
            _batteryState.value = if (charging) "Charging" else "Discharging"

            batteryPercentageChanges.add(percentage)
            if (batteryPercentageChanges.size > 20) batteryPercentageChanges.removeAt(0)

            // Only the statistics for the current mode are updated; the other mode's published
            // figures are zeroed.
            if (charging) {
                updateChargingAnalysis(current)
                resetDischargingValues()
            } else {
                updateDischargingAnalysis(current)
                resetChargingValues()
            }

            _batteryEstimations.value = estimateBatteryLife(percentage, capacity, current)
        }
    }

    private fun getBatteryPercentage(batteryStatus: Intent): Int {
        val level: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Scales level to a percentage, so level 37 with scale 50 gives 3700 / 50.0 = 74. A
        // missing or invalid extra yields 0.
        return if (level >= 0 && scale > 0) (level * 100 / scale.toFloat()).toInt() else 0
    }

    private fun isDeviceCharging(intent: Intent): Boolean {
        val status: Int = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // A full battery reports as charging, so the analysis keeps charging statistics while
        // plugged in at 100%.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

    // PowerProfile is a hidden platform class, so it is reached through reflection.
    private fun getBatteryCapacity(context: Context): Double = try {
        val powerProfileClass = Class.forName("com.android.internal.os.PowerProfile")
        val powerProfile = powerProfileClass.getConstructor(Context::class.java).newInstance(context)
        powerProfileClass.getMethod("getBatteryCapacity").invoke(powerProfile) as Double
    } catch (e: Exception) {
        Log.e(TAG, "Failed to get battery capacity: ${e.message}")
        0.0
    }

    private fun getBatteryCurrent(context: Context?): Int = try {
        val pm = context?.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // A positive result is treated as charging and a negative one as discharging, so -450000
        // µA becomes -450 mA and is recorded only in the discharging history.
        pm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000 // µA to mA
    } catch (e: Exception) {
        Log.e(TAG, "Failed to get battery current: ${e.message}")
        0
    }

    private fun updateChargingAnalysis(current: Int) {
        // Readings of zero or below are ignored, so a charging state with no inflow leaves the
        // previous statistics published.
        if (current > 0) {
            chargingCurrentHistory.add(current)
            if (chargingCurrentHistory.size > 10) chargingCurrentHistory.removeAt(0)
            // With a window of [500, 800, 700] this publishes an average of 666.67, a maximum of
            // 800 and a minimum of 500.
            _averageChargingCurrent.value = chargingCurrentHistory.average()
            _maxChargingCurrent.value = chargingCurrentHistory.maxOrNull() ?: 0
            _minChargingCurrent.value = chargingCurrentHistory.minOrNull() ?: 0
        }
    }

    private fun updateDischargingAnalysis(current: Int) {
        if (current < 0) {
            // Magnitudes are stored, so the maximum is the heaviest drain rather than the most
            // negative raw value.
            val absCurrent = abs(current)
            dischargingCurrentHistory.add(absCurrent)
            if (dischargingCurrentHistory.size > 10) dischargingCurrentHistory.removeAt(0)
            _averageDischargingCurrent.value = dischargingCurrentHistory.average()
            _maxDischargingCurrent.value = dischargingCurrentHistory.maxOrNull() ?: 0
            _minDischargingCurrent.value = dischargingCurrentHistory.minOrNull() ?: 0
        }
    }

    private fun estimateBatteryLife(batteryPercentage: Int, batteryCapacity: Double, batteryCurrent: Int): Map<String, String> {
        // The measured current only decides whether estimates are shown; the runtimes themselves
        // use the fixed per-activity draws below.
        if (batteryCapacity <= 0.0 || batteryCurrent == 0) {
            return mapOf(
                "Browsing" to "Calculating...",
                "Gaming" to "Calculating...",
                "Video Streaming" to "Calculating...",
                "Calling" to "Calculating...",
                "Music Streaming" to "Calculating..."
            )
        }
        // Remaining charge in mAh: 50% of a 4000 mAh battery gives 2000 mAh.
        val batteryCapacityInmAh = batteryPercentage.toDouble() / 100.0 * batteryCapacity
        val estimations = mapOf(
            "Browsing" to 400, "Gaming" to 900,
            "Video Streaming" to 700, "Calling" to 500, "Music Streaming" to 250
        )
        return estimations.mapValues { (_, avgConsumption) ->
            val estimatedMinutes = (batteryCapacityInmAh / avgConsumption * 60).toInt()
            val h = estimatedMinutes / 60
            val m = estimatedMinutes % 60
            if (h > 0) String.format(Locale.US, "%d h, %d min", h, m) else String.format(Locale.US, "%d min", m)
        }
    }

    private fun resetChargingValues() {
        _averageChargingCurrent.value = 0.0
        _maxChargingCurrent.value = 0
        _minChargingCurrent.value = 0
    }

    private fun resetDischargingValues() {
        _averageDischargingCurrent.value = 0.0
        _maxDischargingCurrent.value = 0
        _minDischargingCurrent.value = 0
    }
}
