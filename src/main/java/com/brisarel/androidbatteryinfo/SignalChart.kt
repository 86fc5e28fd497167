/*
 * Shows one live reading as a card with a running line chart. Each new value is appended to a list
 * kept in composition, capped at the latest readings. On every draw the canvas rescales that list
 * to its own size: the lowest reading touches the bottom, the highest touches the top, and the
 * points are spread evenly across the width. The list lasts only as long as this composable stays
 * in the composition.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisarel.androidbatteryinfo.ui.theme.DarkModeCard
import com.brisarel.androidbatteryinfo.ui.theme.HintTextColorDark
import com.brisarel.androidbatteryinfo.ui.theme.HintTextColorLight
import com.brisarel.androidbatteryinfo.ui.theme.LightModeCard

/** How many of the latest readings a chart keeps. */
private const val CHART_READINGS = 30

/**
 * A card for one live reading of the Charging page: its label, its value with the unit in [color],
 * and a line chart of the latest readings. The value is [intValue], or [doubleValue] when
 * [isDouble]; [isNegative] marks a current that leaves the battery.
 */
@Composable
fun SignalChart(
    intValue: Int,
    doubleValue: Double,
    isNegative: Boolean,
    isDouble: Boolean,
    label: String,
    unit: String,
    color: Color,
    isDarkTheme: Boolean
) {
    // Both kinds of value are charted as Double, so a single list serves either one.
    val reading = if (isDouble) doubleValue else intValue.toDouble()
    val readings = remember { mutableStateListOf<Double>() }
    // Keyed on the value, the effect runs on the first composition and again only when the value
    // changes. Two equal readings in a row therefore add a single point.
    LaunchedEffect(reading) {
        readings.add(reading)
        // Dropping the oldest entry keeps at most CHART_READINGS points, so the 31st reading
        // removes the first.
        if (readings.size > CHART_READINGS) readings.removeAt(0)
    }
    val hintColor = if (isDarkTheme) HintTextColorDark else HintTextColorLight
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = if (isDarkTheme) DarkModeCard else LightModeCard),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(label, color = hintColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(
                if (isDouble) "$doubleValue $unit" else "$intValue $unit",
                color = color,
                fontSize = 28.sp,
                fontWeight = FontWeight.ExtraBold
            )
            // The direction text appears only for integer readings. isNegative wins, then a
            // positive value means charging, and any other value reads No current.
            if (!isDouble) {
                Text(
                    when {
                        isNegative -> "Discharging"
                        intValue > 0 -> "Charging"
                        else -> "No current"
                    },
                    color = hintColor
                )
            }
            // The semantics label names the chart and its point count, so tests and screen readers
            // can find it.
            Canvas(
                Modifier
                    .fillMaxWidth()
                    .height(100.dp)
                    .padding(top = 8.dp)
                    .semantics { contentDescription = "$label chart, ${readings.size} readings" }
            ) {
                if (readings.isEmpty()) return@Canvas
                val low = readings.min()
                val span = readings.max() - low
                // Example: three readings of 100, 200 and 150 on a 300 px wide canvas give a step
                // of 150, so the points fall at x 0, 150 and 300. A single reading gets a step of
                // 0.
                val step = if (readings.size > 1) size.width / (readings.size - 1) else 0f
                // A flat series is drawn across the middle
                val points = readings.mapIndexed { index, value ->
                    val share = if (span > 0) (value - low) / span else 0.5
                    // y is flipped because canvas y grows downward. With low 100 and span 100, the
                    // reading of 200 lands at y 0 and the reading of 100 at the full height.
                    Offset(index * step, (size.height * (1 - share)).toFloat())
                }
                val path = Path().apply {
                    moveTo(points[0].x, points[0].y)
                    points.drop(1).forEach { lineTo(it.x, it.y) }
                }
                drawPath(path, color, style = Stroke(width = 3.dp.toPx()))
                // The dot marks the newest reading at the right end of the line.
                drawCircle(color, radius = 4.dp.toPx(), center = points.last())
            }
        }
    }
}
