package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisarel.androidbatteryinfo.dataclass.AnalysisData
import java.util.Locale

/**
 * The text of the coloured battery state card: the state, then the level, current and capacity.
 */
@Composable
fun ColumnScope.ChargingAnalysisCardContent(data: AnalysisData) {
    Text(
        data.batteryState,
        modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
    Text("Level: ${data.batteryPercentage}%", modifier = Modifier.padding(horizontal = 16.dp), color = Color.White)
    Text("Current: ${data.batteryCurrent} mA", modifier = Modifier.padding(horizontal = 16.dp), color = Color.White)
    // toInt drops the fraction: 4999.9 mAh shows as 4999.
    Text(
        "Capacity: ${data.batteryCapacity.toInt()} mAh",
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
        color = Color.White
    )
}

/** The current in a charging statistics card, in whole mA. */
@Composable
fun ChargingValueCardContent(value: Number) {
    // Locale.US keeps the digits ASCII, and "%.0f" rounds to whole mA: 1049.6 shows as "1050 mA".
    Text(
        String.format(Locale.US, "%.0f mA", value.toDouble()),
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = Color.White,
        fontWeight = FontWeight.Bold
    )
}

/** The current in a discharging statistics card: drawn as the charging one. */
@Composable
fun DischargingValueCardContent(value: Number) = ChargingValueCardContent(value)

/**
 * Hours are optional and need the ", " after them: "5 h, 0 min" gives groups "5" and "0", "45 min"
 * gives "" and "45".
 */
private val estimateFormat = Regex("""(?:(\d+) h, )?(\d+) min""")

/**
 * The minutes of an estimate made by AnalysisViewModel ("5 h, 0 min" or "45 min"); any other text,
 * such as "Calculating...", counts as 0.
 */
fun parseTimeToMinutes(timeString: String): Int {
    // matchEntire needs the whole string to fit, so any text around an estimate also gives 0.
    val match = estimateFormat.matchEntire(timeString) ?: return 0
    // Group 1 is empty when there are no hours, and toIntOrNull turns that into 0.
    val hours = match.groupValues[1].toIntOrNull() ?: 0
    // For example "1 h, 17 min" gives 60 + 17 = 77.
    return hours * 60 + match.groupValues[2].toInt()
}
