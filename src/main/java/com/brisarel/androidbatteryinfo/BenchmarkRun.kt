package com.brisarel.androidbatteryinfo

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.compose.runtime.withFrameNanos
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** How long the benchmark runs, in seconds. */
const val BENCHMARK_SECONDS = 20

/** The CPU phase's work slice each second, in ms. */
private const val CPU_SLICE_MS = 250L

/** Square roots a ms that score 100 in the CPU phase. */
private const val CPU_REFERENCE_ROOTS_PER_MS = 100_000.0

/** Frames a second that score 100 in the GPU phase. */
private const val GPU_REFERENCE_FPS = 60.0

/** Keeps the CPU phase's sums, so the compiler cannot drop the work. */
@Volatile
private var cpuSink = 0.0

/**
 * Takes one second of the benchmark and returns what it measured in that second: for phase 0
 * (CPU) square roots done per ms, 1 (GPU) frames drawn, 2 (screen) the power in W, volts times
 * the current, 3 (drain) the current against the capacity in % an hour.
 */
suspend fun measureBenchmarkSecond(phase: Int, context: Context): Double = when (phase) {
    // The CPU work runs on Dispatchers.Default, so the caller's thread stays free during the 250
    // ms slice.
    0 -> {
        val rootsPerMs = withContext(Dispatchers.Default) {
            // The deadline is in nanoseconds: 250 ms × 1_000_000 = 250_000_000 ns from now.
            val end = System.nanoTime() + CPU_SLICE_MS * 1_000_000
            var roots = 0L
            var sum = 0.0
            while (System.nanoTime() < end) {
                // The clock is checked once per batch of 1000 roots, so the last batch can run a
                // little past the deadline.
                repeat(1000) { sum += sqrt((roots + it).toDouble()) }
                roots += 1000
            }
            // Writing the sum to the volatile field keeps the loop from being thrown away as
            // unused.
            cpuSink = sum
            // For example, 25_000_000 roots in 250 ms is 100_000 a ms, which scores 100.
            roots / CPU_SLICE_MS.toDouble()
        }
        // Waiting the other 750 ms brings the phase to about one second.
        delay(1000 - CPU_SLICE_MS)
        rootsPerMs
    }
    1 -> {
        // withFrameNanos needs a frame clock in the coroutine context, so phase 1 works only in a
        // coroutine that has one, such as one started from composition.
        val start = withFrameNanos { it }
        var frames = 0
        // Counts the frames that arrive less than a second after the first one, which is about 60
        // at 60 Hz. Waiting for the frames already takes the second, so there is no delay here.
        while (withFrameNanos { it } - start < 1_000_000_000L) frames++
        frames.toDouble()
    }
    2 -> {
        // With a null receiver, registerReceiver only returns the last sticky battery intent and
        // registers nothing.
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // EXTRA_VOLTAGE is in mV, and 0 when it is missing: 3850 gives 3.85 V.
        val volts = (battery?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) ?: 0) / 1000.0
        // V × mA / 1000 = W: 3.85 V × 500 mA gives 1.925 W.
        val watts = volts * currentNow(context) / 1000.0
        delay(1000)
        watts
    }
    else -> {
        val capacity = batteryCapacity(context)
        // For example, 500 mA on 5000 mAh is 10 % an hour. An unknown capacity gives 0 instead of
        // a division by zero.
        val percentPerHour = if (capacity > 0) currentNow(context) / capacity * 100 else 0.0
        delay(1000)
        percentPerHour
    }
}

/** The battery's current in mA, whichever way it flows. */
private fun currentNow(context: Context): Int {
    val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
    // The division truncates toward zero before abs: -1_599_999 µA gives 1599 mA.
    return abs(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000) // µA to mA
}

/** The battery's design capacity in mAh from the hidden PowerProfile class, or 0 if unknown. */
private fun batteryCapacity(context: Context): Double = try {
    // PowerProfile is not public API, so any failure, from a missing class or method to a result
    // that is not a Double, ends in the catch below.
    val powerProfileClass = Class.forName("com.android.internal.os.PowerProfile")
    val powerProfile = powerProfileClass.getConstructor(Context::class.java).newInstance(context)
    powerProfileClass.getMethod("getBatteryCapacity").invoke(powerProfile) as Double
} catch (e: Exception) {
    0.0
}

/** The CPU score out of 100 for a mean of [rootsPerMs]. */
fun cpuScoreOf(rootsPerMs: Double): Int =
    (rootsPerMs / CPU_REFERENCE_ROOTS_PER_MS * 100).coerceIn(0.0, 100.0).roundToInt()

/** The GPU score out of 100 for a mean of [framesPerSecond]. */
fun gpuScoreOf(framesPerSecond: Double): Int =
    (framesPerSecond / GPU_REFERENCE_FPS * 100).coerceIn(0.0, 100.0).roundToInt()

/**
 * The overall score out of 100: the mean of the CPU and GPU scores and of two power scores, the
 * screen's losing 15 points a watt and the drain's 2 points per % an hour, neither below 0.
 */
fun combineBenchmarkScores(cpuScore: Int, gpuScore: Int, screenPower: Double, batteryDrainRate: Double): Int {
    // For example, 2 W scores 70, and from about 6.67 W on the score is 0.
    val screenScore = (100 - screenPower * 15).coerceIn(0.0, 100.0)
    // For example, 10 % an hour scores 80, and from 50 % an hour on the score is 0.
    val drainScore = (100 - batteryDrainRate * 2).coerceIn(0.0, 100.0)
    // The sum is a Double, so nothing is truncated before rounding: (80 + 100 + 70.0 + 80.0) / 4 =
    // 82.5 gives 83.
    return ((cpuScore + gpuScore + screenScore + drainScore) / 4).roundToInt()
}
