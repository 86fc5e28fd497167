/*
 * Renders a battery analysis panel from one AnalysisData snapshot. It shows a title and note, then
 * a state card tinted by the battery state string, then charging and discharging rows whose value
 * cards are colored by fixed thresholds, and finally a static color legend. The class keeps no
 * state beyond its three constructor values, and invoke reads them each time it composes. Nothing
 * is cached between compositions.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisarel.androidbatteryinfo.dataclass.AnalysisData
import com.brisarel.androidbatteryinfo.ui.theme.MaterialBlue
import com.brisarel.androidbatteryinfo.ui.theme.MaterialGreen
import com.brisarel.androidbatteryinfo.ui.theme.MaterialOrange
import com.brisarel.androidbatteryinfo.ui.theme.MaterialRed

/**
 * Called with the scope of the Column or Card that holds it, as AnalysisTabColumnContent(...)(this).
 * The scope argument is not used; the content builds its own padded Column.
 */
class AnalysisTabColumnContent(
    private val hintColor: Color,
    private val data: AnalysisData,
    private val actualValueColor: Color
) {
    /**
     * Builds the whole tree inside one 16dp-padded Column. Every color choice below is made inline
     * during composition, so it follows whatever values data holds at that moment.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
    Column(modifier = Modifier.padding(16.dp)) {

        Text(
            "Battery analysis",
            color = MaterialBlue,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "Note: These estimates are calculated based on real-time battery consumption and update " +
                    "every few seconds. Values may change depending on usage, charging state, and device conditions.",
            color = hintColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(16.dp))

        // Battery state
        val cardColors = CardDefaults.cardColors(
            containerColor = if (data.batteryState == "Charging")
                MaterialGreen
            else if (data.batteryState == "Discharging")
                MaterialRed
            else Color.Gray
        )
        // The tint chosen just above matches only the exact strings "Charging" and "Discharging",
        // giving green or red. Any other value, including the same word in different casing, falls
        // back to gray.
        Card(
            modifier = Modifier.wrapContentWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = cardColors,
            elevation = CardDefaults.cardElevation(
                defaultElevation = 6.dp,
            )
        ) {
            // The card body is delegated to ChargingAnalysisCardContent with the whole data
            // object. This Card only supplies shape, tint, width wrapping and a 6dp elevation.
            ChargingAnalysisCardContent(data)
        }

        Spacer(Modifier.height(16.dp))

        // Charging stats
        Text("Charging analysis", color = hintColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        // The list is typed as Pair<String, Number> so fields of different numeric types can share
        // it. Entry order sets the order of rows on screen.
        val chargingList = listOf<Pair<String, Number>>(
            "Avg charging current" to data.averageChargingCurrent,
            "Max charging current" to data.maxChargingCurrent,
            "Min charging current" to data.minChargingCurrent
        )
        chargingList.forEach { (label, value) ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp, horizontal = 0.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = label,
                    color = actualValueColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                val cardColor = when {
                    value.toDouble() == 0.0 -> Color.Gray
                    value.toDouble() >= 1500.0 -> MaterialGreen
                    value.toDouble() >= 800.0 -> MaterialOrange
                    else -> MaterialRed
                }
                Card(
                    modifier = Modifier.padding(start = 6.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = cardColor)
                ){
                    ChargingValueCardContent(value)
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Discharging stats
        Text("Discharging analysis", color = hintColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        val dischargingList = listOf<Pair<String, Number>>(
            "Avg discharging current" to data.averageDischargingCurrent,
            "Max discharging current" to data.maxDischargingCurrent,
            "Min discharging current" to data.minDischargingCurrent
        )
        // Uses the same row layout as the charging rows: the label on the left and a tinted value
        // card pushed to the right by SpaceBetween.
        dischargingList.forEach { (label, value) ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp, horizontal = 0.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = label,
                    color = actualValueColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // This scale runs the other way, so lower discharging values are better. The zero
                // check must stay ahead of the 800 test, otherwise 0 would show green instead of
                // gray. Examples: 800 gives green, 1499 gives orange, 1500 gives red. A negative
                // value also lands in green.
                val cardColor = when {
                    value.toDouble() == 0.0 -> Color.Gray
                    value.toDouble() <= 800.0 -> MaterialGreen
                    value.toDouble() < 1500.0 -> MaterialOrange
                    else -> MaterialRed
                }
                Card(
                    modifier = Modifier.padding(start = 6.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = cardColor)
                ){
                    DischargingValueCardContent(value)
                }
            }
        }
        Spacer(Modifier.height(16.dp))

        // Color legend
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
        ) {
            // These entries are fixed and do not depend on data. They describe the same four
            // colors used by both scales above, so changing a threshold color means updating this
            // list to match.
            val legend = listOf(
                Color.Gray to "No value yet",
                MaterialGreen to "Great charging/discharging values",
                MaterialOrange to "Good charging/discharging values",
                MaterialRed to "Bad charging/discharging values"
            )

            legend.forEach { (color, desc) ->
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(15.dp)
                            .background(color, CircleShape)
                    )
                    // This Spacer has no explicit size, so its padding alone sets its footprint:
                    // 8dp wide and 24dp tall. That height exceeds the 15dp dot, so each legend row
                    // is 24dp high, which also spaces the rows apart.
                    Spacer(Modifier.padding(start = 8.dp,
                        top = 16.dp,
                        bottom = 8.dp,
                        end = 0.dp))
                    // The description text uses the hint color rather than the value color,
                    // matching the section headings above.
                    Text(desc, color = hintColor, fontSize = 14.sp)
                }
            }
        }
    }
    }

}
