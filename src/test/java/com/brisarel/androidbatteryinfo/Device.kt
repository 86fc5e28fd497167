/*
 * Helpers shared by the UI and view-model tests: setBattery feeds a battery state into
 * Robolectric, advance moves Compose time and main-looper time together, and pixelsIn renders the
 * activity to count pixels of an exact colour under a node.
 */
package com.brisarel.androidbatteryinfo

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric as the device's battery: the sticky ACTION_BATTERY_CHANGED and the current now,
 * [current] in mA, which BatteryManager reports in µA.
 */
fun setBattery(
    level: Int? = 45,
    scale: Int = 50,
    status: Int = BatteryManager.BATTERY_STATUS_CHARGING,
    plugged: Int = BatteryManager.BATTERY_PLUGGED_AC,
    voltage: Int? = 4012,
    temperature: Int? = 315,
    health: Int = BatteryManager.BATTERY_HEALTH_GOOD,
    technology: String? = "Li-ion",
    current: Int = 800
) {
    val context = ApplicationProvider.getApplicationContext<Context>()
    val intent = Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_SCALE, scale)
        .putExtra(BatteryManager.EXTRA_STATUS, status)
        .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
        .putExtra(BatteryManager.EXTRA_HEALTH, health)
    // A null argument leaves the extra out entirely, so readers fall back to their defaults for
    // that missing value.
    level?.let { intent.putExtra(BatteryManager.EXTRA_LEVEL, it) }
    voltage?.let { intent.putExtra(BatteryManager.EXTRA_VOLTAGE, it) }
    temperature?.let { intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, it) }
    technology?.let { intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, it) }
    // The broadcast is sticky, so registerReceiver with a null receiver returns this intent as the
    // current state.
    @Suppress("DEPRECATION")
    context.sendStickyBroadcast(intent)
    // Multiplying by 1000 turns the mA argument into µA, so 800 becomes 800000.
    shadowOf(context.getSystemService(BatteryManager::class.java))
        .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, current * 1000)
}

/** Lets [ms] of time pass on the main looper (the view models' polls) and the compose clock. */
fun AndroidComposeTestRule<*, *>.advance(ms: Long) {
    mainClock.advanceTimeBy(ms)
    // Idling the looper for the same span runs any posted work that falls due within it, which
    // advancing the Compose clock alone would not do.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    waitForIdle()
}

/** How many pixels of [node] the screen draws in exactly [color] (NATIVE graphics mode). */
fun SemanticsNodeInteraction.pixelsIn(activity: ComponentActivity, color: Color): Int {
    val bounds = fetchSemanticsNode().boundsInRoot
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    // The whole decor view is drawn, so the node's bounds must lie inside the window or getPixel
    // throws.
    view.draw(Canvas(bitmap))
    val argb = color.toArgb()
    var count = 0
    for (x in bounds.left.toInt() until bounds.right.toInt()) {
        for (y in bounds.top.toInt() until bounds.bottom.toInt()) {
            // Only exact ARGB matches count, so anti-aliased pixels at the edges of text are left
            // out, hence the thresholds above zero in the tests.
            if (bitmap.getPixel(x, y) == argb) count++
        }
    }
    return count
}
