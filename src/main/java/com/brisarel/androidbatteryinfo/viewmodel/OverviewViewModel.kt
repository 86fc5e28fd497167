/*
 * Polls Android battery status for an overview screen and exposes each reading as a read-only
 * StateFlow backed by a private mutable one. getOverviewBatteryData launches one coroutine in
 * viewModelScope that watches the active-tab flag. While that flag is true, the coroutine reads
 * the sticky battery-changed broadcast, BatteryManager and a reflected PowerProfile every three
 * seconds and writes the results into the flows. setActiveTab drives the flag and cancels the job
 * when the tab becomes inactive, so a later getOverviewBatteryData call can launch a new one. The
 * remaining-time text is derived last, from the percentage, capacity and current just stored.
 */
package com.brisarel.androidbatteryinfo.viewmodel

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlin.math.abs

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

private const val TAG = "BATTERY_DEBUG_TAG"

class OverviewViewModel : ViewModel() {

    private val _isActiveTab = MutableStateFlow(false)
    val isActiveTab = _isActiveTab.asStateFlow()

    /**
     * Only a real change is applied. Switching to inactive also cancels the polling job, which
     * lets the isActive guard in getOverviewBatteryData pass on its next call.
     */
    fun setActiveTab(isActive: Boolean) {
        if (_isActiveTab.value != isActive) {
            _isActiveTab.value = isActive
            if (!isActive) {
                fetchJob?.cancel()
            }
        }
    }

    private val _batteryPercentage = MutableStateFlow(0)
    val batteryPercentage = _batteryPercentage.asStateFlow()

    private val _isCharging = MutableStateFlow(false)
    val isCharging = _isCharging.asStateFlow()

    private val _chargingType = MutableStateFlow("Unknown")
    val chargingType = _chargingType.asStateFlow()

    private val _batteryCapacity = MutableStateFlow(0.0)
    val batteryCapacity = _batteryCapacity.asStateFlow()

    private val _batteryTemperature = MutableStateFlow(0.0)
    val batteryTemperature = _batteryTemperature.asStateFlow()

    private val _batteryVoltage = MutableStateFlow(0.0)
    val batteryVoltage = _batteryVoltage.asStateFlow()

    private val _batteryCurrent = MutableStateFlow(0)
    val batteryCurrent = _batteryCurrent.asStateFlow()

    private val _batteryType = MutableStateFlow("Unknown")
    val batteryType = _batteryType.asStateFlow()

    private val _batteryHealth = MutableStateFlow("Unknown")
    val batteryHealth = _batteryHealth.asStateFlow()

    private val _batteryRemainingTime = MutableStateFlow("Calculating...")
    val batteryRemainingTime = _batteryRemainingTime.asStateFlow()

    /**
     * Holds the single polling coroutine. It is null before the first getOverviewBatteryData call
     * and stays non-null but cancelled after the tab goes inactive.
     */
    private var fetchJob: Job? = null

    fun getOverviewBatteryData(context: Context) {
        // Guards against running two polling loops at once.
        if (fetchJob?.isActive == true) {
            Log.i(TAG, "Skipping update for overview tab: A job is already running.")
            return
        }

        // Polls every 3 seconds while the tab is active; collectLatest stops the loop when the flag changes.
        fetchJob = viewModelScope.launch {
            // If the flag is false when the job starts, the job idles here and begins polling once
            // setActiveTab(true) changes the flag.
            _isActiveTab.collectLatest { isOverviewTabActive ->
                while (isOverviewTabActive) {
                    Log.i(TAG, "Getting overview data for battery...")
                    fetchBatteryData(context)
                    delay(3000)
                }
            }
        }
    }

    private fun fetchBatteryData(context: Context) {
        // Registering a null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none. A null result leaves every flow
        // at its previous value.
        val batteryIntent = context.registerReceiver(
            null,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )

        batteryIntent?.let { intent ->
            _batteryPercentage.value = getBatteryPercentage(intent)
            _isCharging.value = isDeviceCharging(intent)
            _chargingType.value = getChargingType(intent)

            _batteryTemperature.value = getBatteryTemperature(intent)
            _batteryVoltage.value = getBatteryVoltage(intent)
            _batteryHealth.value = getBatteryHealth(intent)
            _batteryCurrent.value = getBatteryCurrent(context)
            _batteryCapacity.value = getBatteryCapacity(context)
            _batteryType.value = getBatteryType(intent)

            // Computed last because it reads the percentage, capacity and current flows written
            // just above.
            _batteryRemainingTime.value = calculateBatteryTime(
                _batteryPercentage.value,
                _batteryCapacity.value,
                _batteryCurrent.value,
            )
        }
    }

    private fun getBatteryPercentage(intent: Intent): Int {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Returns 0 when either extra is missing. For example, level 45 on scale 50 gives 4500 /
        // 50.0 = 90.
        return if (level >= 0 && scale > 0) ((level * 100) / scale.toFloat()).toInt() else 0
    }

    private fun isDeviceCharging(intent: Intent): Boolean {
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // A full battery counts as charging too.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

    private fun getChargingType(intent: Intent): String {
        // The default of -1 for an absent extra falls through to Not Charging.
        val chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        return when (chargePlug) {
            BatteryManager.BATTERY_PLUGGED_AC -> "AC Charger"
            BatteryManager.BATTERY_PLUGGED_USB -> "USB Charging"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "Wireless Charging"
            else -> "Not Charging"
        }
    }

    // Reads the battery capacity through the hidden PowerProfile class via reflection.
    private fun getBatteryCapacity(context: Context): Double {
        // Any failure, including lookup of the hidden class, constructor or method, yields 0.0,
        // which later makes calculateBatteryTime report Calculating....
        return try {
            val powerProfileClass = Class.forName("com.android.internal.os.PowerProfile")
            val powerProfileInstance = powerProfileClass.getConstructor(Context::class.java).newInstance(context)
            powerProfileClass.getMethod("getBatteryCapacity").invoke(powerProfileInstance) as Double
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get battery capacity: ${e.message}")
            0.0
        }
    }

    private fun getBatteryTemperature(intent: Intent): Double {
        // Divides the raw integer by ten, so 285 becomes 28.5. A missing extra gives 0.0.
        return intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0
    }

    private fun getBatteryVoltage(intent: Intent): Double {
        // Divides the raw integer by a thousand, so 3850 becomes 3.85.
        return intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000.0
    }

    private fun getBatteryCurrent(context: Context): Int {
        // Integer division truncates toward zero, so -450700 becomes -450. A failure returns 0,
        // which calculateBatteryTime treats as no estimate.
        return try {
            val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000 // µA to mA
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get battery current: ${e.message}")
            0
        }
    }

    private fun getBatteryType(intent: Intent): String {
        return intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: "Unknown"
    }

    private fun getBatteryHealth(intent: Intent): String {
        // Codes not listed here, including a missing extra read as 0, map to Unknown.
        return when (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)) {
            BatteryManager.BATTERY_HEALTH_GOOD -> "Good"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "Overheat"
            BatteryManager.BATTERY_HEALTH_DEAD -> "Dead"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "Over Voltage"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "Unspecified Failure"
            BatteryManager.BATTERY_HEALTH_COLD -> "Cold"
            else -> "Unknown"
        }
    }

    private fun calculateBatteryTime(
        batteryPercentage: Int,
        batteryCapacity: Double,
        batteryCurrent: Int,
    ): String {
        // A zero or failed capacity read, or zero current, cannot give a time.
        if (batteryCapacity <= 0 || batteryCurrent == 0) return "Calculating..."

        // The sign of the current picks the case: positive is treated as charging toward 100%,
        // negative as draining the charge that is left.
        return if (batteryCurrent > 0) {
            val remainingCapacity = batteryCapacity * ((100 - batteryPercentage) / 100.0)
            val minCurrent = 50
            // Currents of 1 to 49 also return Calculating... instead of a time.
            if (batteryCurrent < minCurrent) return "Calculating..."

            // Example: 4000 mAh at 60% charging at 1000 leaves 1600, and 1600 / 1000 * 60 = 96
            // minutes, shown as 1 hours, 36 minutes.
            val chargingTime = (remainingCapacity / batteryCurrent * 60).toInt()
            val hours = chargingTime / 60
            val minutes = chargingTime % 60
            if (hours > 0) "$hours hours, $minutes minutes" else "$minutes minutes"
        } else {
            val remainingCapacity = batteryCapacity * (batteryPercentage / 100.0)
            val absCurrent = abs(batteryCurrent.toDouble())
            val minCurrent = 50.0
            if (absCurrent < minCurrent) return "Calculating..."

            // Example: 4000 mAh at 60% draining at -500 leaves 2400, and 2400 / 500 * 60 = 288
            // minutes, shown as 4 hours, 48 minutes.
            val dischargingTime = (remainingCapacity / absCurrent * 60).toInt()
            val hours = dischargingTime / 60
            val minutes = dischargingTime % 60
            if (hours > 0) "$hours hours, $minutes minutes" else "$minutes minutes"
        }
    }
}
