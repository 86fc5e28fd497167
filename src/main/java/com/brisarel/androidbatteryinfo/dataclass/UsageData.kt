/*
 * Holds one app's usage entry: its name, package, icon, raw usage time and preformatted time
 * strings.
 */
package com.brisarel.androidbatteryinfo.dataclass

import android.graphics.drawable.Drawable

data class UsageData(
    val appName: String,
    val packageName: String,
    val icon: Drawable,
    val usageTimeMillis: Long,
    val usageTimeFormatted: String,
    val lastTimeUsed: String)
