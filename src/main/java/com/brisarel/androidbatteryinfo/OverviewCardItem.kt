/*
 * Builds a full-width card showing the battery's estimated charge or discharge time, returned as
 * content for a lazy-list item. The caller supplies the formatted time string and every color, so
 * the card computes nothing itself; only batteryIsCharging changes what it shows, by choosing
 * between two headings. Inside, a centered column stacks a heading, the time value with a clock
 * icon beside it, and a faded disclaimer, with spacers setting the vertical gaps.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The card's container takes currentColorScheme while its content and disabled colors are
 * transparent; each Text and Icon below sets its own color, so the transparent content color does
 * not hide them.
 */
@Suppress("FunctionName")
fun OverviewCardItem(
    currentColorScheme: Color,
    batteryIsCharging: Boolean,
    hintColor: Color,
    batteryChargeDischargeTimer: String,
    actualValueColor: Color,
    iconTintColor: Color
): @Composable (LazyItemScope.() -> Unit) = {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardColors(
            containerColor = currentColorScheme,
            contentColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = Color.Transparent,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        // Centering the column's children keeps the heading, the time row and the disclaimer on
        // one vertical axis inside the full-width card.
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A Spacer with only top padding takes that padding as its height, so this leaves a
            // 10dp gap above the heading.
            Spacer(Modifier.padding(top = 10.dp))
            // True labels the timer as time until full, false as time remaining, so the same timer
            // string serves both directions.
            Text(
                text = if (batteryIsCharging) "Time remaining till full charge" else "Battery time remaining",
                color = hintColor,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.padding(top = 4.dp))
            // The text and the icon are aligned by baseline, which places them on a shared line
            // instead of centering them against each other.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = batteryChargeDischargeTimer,
                    modifier = Modifier
                        .alignByBaseline()
                        .padding(end = 4.dp),
                    color = actualValueColor,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                // The clock icon is drawn from the app's drawable resources at 18dp and tinted
                // with iconTintColor.
                Icon(
                    painter = painterResource(id = R.drawable.time_24dp),
                    contentDescription = "Time for charge/discharge icon",
                    modifier = Modifier
                        .alignByBaseline()
                        .size(18.dp),
                    tint = iconTintColor
                )
            }
            Spacer(Modifier.padding(top = 8.dp))
            // The disclaimer reuses hintColor at half alpha so it reads as secondary, and its 10dp
            // bottom padding mirrors the 10dp spacer at the top.
            Text(
                text = "Estimated time varies based on battery current (charging/discharging) and other conditions.",
                modifier = Modifier
                    .padding(bottom = 10.dp),
                color = hintColor.copy(alpha = 0.5f),
                textAlign = TextAlign.Center
            )
        }
    }
}
