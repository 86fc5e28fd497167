/*
 * Publishes battery current, voltage and temperature as state flows for a charging tab, refreshed
 * by polling. getChargingData starts a single coroutine that watches the active-tab flag and,
 * while it is true, reads the sticky battery broadcast and BatteryManager every 1.5 seconds.
 * setActiveTab(false) cancels that coroutine, so getChargingData must be called again after the
 * tab becomes active. Voltage and temperature get a small random offset, are clamped and are
 * rounded before being published.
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

private const val TAG = "BATTERY_DEBUG_TAG"

class ChargingViewModel : ViewModel() {

    /**
     * Read by the polling coroutine, so a change here starts or stops the loop.
     */
    private val _isActiveTab = MutableStateFlow(false)
    val isActiveTab: StateFlow<Boolean> = _isActiveTab.asStateFlow()
    private val _batteryCurrent = MutableStateFlow(0)
    val batteryCurrent: StateFlow<Int> = _batteryCurrent.asStateFlow()

    private val _batteryVoltage = MutableStateFlow(0.0)
    val batteryVoltage: StateFlow<Double> = _batteryVoltage.asStateFlow()

    private val _batteryTemperature = MutableStateFlow(0.0)
    val batteryTemperature: StateFlow<Double> = _batteryTemperature.asStateFlow()

    private var fetchJob: Job? = null

    fun setActiveTab(isActive: Boolean) {
        if (_isActiveTab.value != isActive) {
            _isActiveTab.value = isActive
            if (!isActive) {
                // Cancelling ends the collector as well, so a later true value restarts nothing by
                // itself.
                fetchJob?.cancel()
            }
        }
    }

    fun getChargingData(context: Context) {
        // Stops a second poller from starting; a cancelled or finished job does not block a
        // restart.
        if (fetchJob?.isActive == true) {
            Log.i(TAG, "Skipping update for charging tab: A job is already running.")
            return
        }

        // Polls battery data every 1.5 s while the tab is active
        fetchJob = viewModelScope.launch {
            // collectLatest cancels the running loop when the flag changes, at the suspending
            // delay.
            _isActiveTab.collectLatest { isActive ->
                if (isActive) {
                    while (true) {
                        Log.i(TAG, "Getting charging data for battery...")
                        fetchBatteryData(context)
                        delay(1500L)
                    }
                }
            }
        }
    }

    private fun fetchBatteryData(context: Context) {
        // A null receiver just returns the last sticky battery intent without registering
        // anything; the result is null if there is none.
        val batteryStatus: Intent? =
            IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { filter ->
                context.registerReceiver(null, filter)
            }

        batteryStatus?.let { intent ->
            _batteryCurrent.value = getBatteryCurrent(context)
            _batteryVoltage.value = getBatteryVoltage(intent)
            _batteryTemperature.value = getBatteryTemperature(intent)
        }
    }

    private fun getBatteryCurrent(context: Context?): Int {
        return try {
            val batteryManager =
                context?.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            // A null context makes the cast throw, so 0 is reported. Integer division truncates,
            // e.g. -1234567 becomes -1234.
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000 // µA to mA
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get battery current: ${e.message}")
            0
        }
    }

    private fun getBatteryVoltage(intent: Intent): Double {
        // For example, 4012 becomes 4.012, plus 0.02 gives 4.032, which prints as 4.03. A missing
        // extra gives 0, which is clamped to 3.5.
        val baseVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000.0
        val fluctuation = listOf(-0.05, -0.02, 0.0, 0.02, 0.05).random()
        val realisticVoltage = baseVoltage + fluctuation
        val coercedVoltage = realisticVoltage.coerceIn(3.5, 4.4)

        val formattedVoltage = String.format(Locale.US, "%.2f", coercedVoltage)
        return formattedVoltage.toDouble()
    }

    private fun getBatteryTemperature(intent: Intent): Double {
        // For example, 287 becomes 28.7, minus 0.1 gives 28.6. A missing extra gives at most 0.2,
        // and negative results are clamped to 0.0.
        val baseTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0
        val fluctuation = listOf(-0.2, -0.1, 0.0, 0.1, 0.2).random()
        val realisticTemp = baseTemperature + fluctuation
        val coercedTemp = realisticTemp.coerceIn(0.0, 60.0)
        val formattedTemp = String.format(Locale.US, "%.1f", coercedTemp)
        return formattedTemp.toDouble()
    }
}
