/*
 * Draws a card body of battery-life estimates: a heading, a note, then one block per entry of the
 * estimations map. Each block holds an activity icon and label, a bar filled by that entry's time
 * divided by a shared maximum, and the raw time text. All color inputs arrive as Long values and
 * are turned into Compose colors at draw time. The bar's color band is picked from the same ratio
 * that sets its fill.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brisarel.androidbatteryinfo.dataclass.AnalysisData
import com.brisarel.androidbatteryinfo.ui.theme.MaterialBlue
import com.brisarel.androidbatteryinfo.ui.theme.MaterialGreen
import com.brisarel.androidbatteryinfo.ui.theme.MaterialOrange
import com.brisarel.androidbatteryinfo.ui.theme.MaterialRed

/**
 * Holds everything the card needs as plain values; maxTimeInMinutes is the single denominator used
 * for every bar in the card.
 */
internal class AnalysisCardContent(
    private val hintColor: Long,
    private val data: AnalysisData,
    private val maxTimeInMinutes: Float,
    private val iconTintColor: Long,
    private val actualValueColor: Long,
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called from inside a Column's
     * content; the scope receiver is not otherwise used here.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Battery life estimations",
                color = MaterialBlue,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Each Long color goes through toULong into Color's packed-value constructor, so it
            // must hold a packed Compose color value (such as Color.value reinterpreted as a
            // Long), not a plain ARGB int.
            Text(
                text = "Note: These estimates are based on current battery usage patterns. Actual battery life may vary depending on your device activity and settings.",
                color = Color(hintColor.toULong()),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Entries render in the map's own iteration order; an empty map leaves just the
            // heading and the note.
            for ((key, timeString) in data.batteryEstimations) {
                val timeInMinutes = parseTimeToMinutes(timeString)
                // A zero or negative maximum yields 0 instead of dividing by it, which gives an
                // empty red bar. Example: 90 minutes against a 300-minute maximum gives 0.3.
                val normalizedValue = if (maxTimeInMinutes > 0.0f) timeInMinutes / maxTimeInMinutes else 0.0f
                // Bar color reflects this estimate relative to the longest one
                val color = when {
                    // Bounds are inclusive: exactly 0.3 is red, exactly 0.6 (for example 180 of
                    // 300) is orange, and anything above 0.6 is green.
                    normalizedValue <= 0.3f -> MaterialRed
                    normalizedValue <= 0.6f -> MaterialOrange
                    else -> MaterialGreen
                }
                Column(
                    modifier = Modifier.padding(vertical = 10.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.padding(bottom = 4.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        // Keys must match these labels exactly, including case; any other key gets
                        // the generic analysis icon. Size is applied before padding, so the end
                        // padding is taken out of the 24dp box rather than added to it.
                        Icon(
                            painter = painterResource(
                                when (key) {
                                    "Calling" -> R.drawable.calling_24dp
                                    "Video Streaming" -> R.drawable.video_streaming_24dp
                                    "Music Streaming" -> R.drawable.music_streaming_24dp
                                    "Browsing" -> R.drawable.browsing_24dp
                                    "Gaming" -> R.drawable.gaming_24dp
                                    else -> R.drawable.analysis_24dp
                                }
                            ),
                            contentDescription = "Activity icon",
                            modifier = Modifier.size(24.dp).padding(end = 4.dp),
                            tint = Color(iconTintColor.toULong())
                        )
                        Text(
                            text = key,
                            modifier = Modifier.fillMaxSize(),
                            color = Color(actualValueColor.toULong()),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                    }
                    // The empty drawStopIndicator lambda draws nothing at the end of the track;
                    // the progress lambda reads the ratio computed above for this entry.
                    LinearProgressIndicator(
                        progress = { normalizedValue },
                        modifier = Modifier.fillMaxWidth().height(10.dp),
                        color = color,
                        trackColor = Color.Gray.copy(alpha = 0.3f),
                        gapSize = (-10).dp,
                        drawStopIndicator = {}
                    )
                    // Shows the original estimate string beneath the bar, not the parsed minute
                    // count.
                    Text(
                        text = timeString,
                        modifier = Modifier.padding(top = 2.dp),
                        color = Color(hintColor.toULong()),
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}
