/*
 * Builds the Usage page's lazy list in three parts: a battery summary card, a header line, and one
 * card per app usage record. Values arrive already formatted, or as colour Longs that are unpacked
 * once per call and shared by every item. UsageListContent captures the same arguments so a lazy
 * list can take this as its content function. Entries of the snapshot list that are not UsageData
 * are skipped.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import com.brisarel.androidbatteryinfo.dataclass.UsageData

/**
 * Adds the Usage page's list: a summary of the battery now, then one row per app of
 * [usageItemsSnapshot] (UsageData) with its icon, name, time in the foreground and last use.
 * Colours are packed Compose colours; [statusColor] marks the charging state.
 */
fun buildUsageList(
    cardColor: Long,
    batteryPercentage: Int,
    batteryCapacity: Double,
    isCharging: Boolean,
    batteryTemperature: Double,
    hintColor: Long,
    batteryVoltage: Double,
    valueColor: Long,
    iconTintColor: Long,
    isDarkTheme: Boolean,
    batteryRemainingTime: String,
    statusColor: Long,
    usageItemsSnapshot: SnapshotStateList<Any>,
    scope: LazyListScope
): Any {
    val hint = Color(hintColor.toULong())
    val value = Color(valueColor.toULong())
    scope.item {
        UsageCard(cardColor, hint, isDarkTheme) {
            Column(Modifier.padding(16.dp)) {
                Text("Battery now", color = value, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // The status line joins the level with the charging word, for example "80% ·
                // Charging", in statusColor.
                Text(
                    "$batteryPercentage% · ${if (isCharging) "Charging" else "Discharging"}",
                    color = Color(statusColor.toULong()),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // Capacity is cut down to whole mAh, so 4999.9 shows as 4999. Temperature and
                // voltage print as the Double's own text.
                Text(
                    "${batteryCapacity.toInt()} mAh · $batteryTemperature °C · $batteryVoltage V",
                    color = hint
                )
                Text("Time remaining: $batteryRemainingTime", color = hint)
            }
        }
    }
    scope.item {
        Text(
            "Apps used during the last day",
            modifier = Modifier.padding(vertical = 8.dp),
            color = hint
        )
    }
    // Package names key the rows, and lazy list keys must be unique, so each app may appear only
    // once. The filter drops anything that is not UsageData before the keys are taken.
    scope.items(usageItemsSnapshot.filterIsInstance<UsageData>(), key = { it.packageName }) { usage ->
        UsageCard(cardColor, hint, isDarkTheme) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // The drawable is turned into a 96 by 96 bitmap once per icon object and reused on
                // later recompositions; drawing it at 40 dp scales it.
                val icon = remember(usage.icon) { usage.icon.toBitmap(96, 96).asImageBitmap() }
                Image(icon, contentDescription = null, modifier = Modifier.size(40.dp))
                Column(Modifier.padding(start = 12.dp)) {
                    Text(usage.appName, color = value, fontWeight = FontWeight.Bold)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            painterResource(R.drawable.time_24dp),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color(iconTintColor.toULong())
                        )
                        Text(usage.usageTimeFormatted, modifier = Modifier.padding(start = 4.dp), color = hint)
                    }
                    Text("Last used: ${usage.lastTimeUsed}", color = hint, fontSize = 12.sp)
                }
            }
        }
    }
    // Unit is returned as Any to fit the Function1<LazyListScope, Any> that UsageListContent
    // implements.
    return Unit
}

/** A usage card; on the dark theme, where shadows hardly show, it gets a faint outline. */
@Composable
private fun UsageCard(cardColor: Long, hint: Color, isDarkTheme: Boolean, content: @Composable () -> Unit) {
    // Every usage card, the summary included, shares this shape, spacing and elevation. Only the
    // outline depends on the theme, drawn in the hint colour at 20% opacity.
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(cardColor.toULong())),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
        border = if (isDarkTheme) BorderStroke(1.dp, hint.copy(alpha = 0.2f)) else null
    ) { content() }
}
