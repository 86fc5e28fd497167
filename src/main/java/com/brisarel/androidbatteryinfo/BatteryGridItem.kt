/*
 * Renders one overview grid cell as a card, with the icon, the hint and the value stacked from top
 * to bottom. The caller chooses the icon tint and whether the value gets sign-based colouring;
 * every other colour comes from isDarkTheme. Nothing is remembered between recompositions, so each
 * call draws straight from the given OverviewGridData.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisarel.androidbatteryinfo.dataclass.OverviewGridData
import com.brisarel.androidbatteryinfo.ui.theme.ActualValueTextColorDark
import com.brisarel.androidbatteryinfo.ui.theme.ActualValueTextColorLight
import com.brisarel.androidbatteryinfo.ui.theme.DarkModeCard
import com.brisarel.androidbatteryinfo.ui.theme.HintTextColorDark
import com.brisarel.androidbatteryinfo.ui.theme.HintTextColorLight
import com.brisarel.androidbatteryinfo.ui.theme.LightModeCard
import com.brisarel.androidbatteryinfo.ui.theme.MaterialGreen
import com.brisarel.androidbatteryinfo.ui.theme.MaterialRed

/**
 * One cell of the overview grid: the reading's icon, hint and value on a card.
 */
@Composable
fun BatteryGridItem(
    data: OverviewGridData,
    iconTintColor: Color,
    specialCase: Boolean,
    isDarkTheme: Boolean
) {
    // specialCase is tested first, so a current value never takes the theme colours. Only the
    // leading character counts: "-350 mA" turns red, while "0 mA" and "350 mA" turn green.
    val valueColor = when {
        // The overview sets specialCase for the current: a negative value (the battery
        // discharging) is red, any other green.
        specialCase -> if (data.valueText.startsWith("-")) MaterialRed else MaterialGreen
        isDarkTheme -> ActualValueTextColorDark
        else -> ActualValueTextColorLight
    }
    // Padding comes after fillMaxWidth, so the 6 dp gap sits inside the cell's width and keeps
    // neighbouring cards apart.
    Card(
        modifier = Modifier.fillMaxWidth().padding(6.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = if (isDarkTheme) DarkModeCard else LightModeCard),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        Column(Modifier.padding(12.dp)) {
            Icon(
                painterResource(data.icon),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = iconTintColor
            )
            Text(
                data.hintText,
                modifier = Modifier.padding(top = 8.dp),
                color = if (isDarkTheme) HintTextColorDark else HintTextColorLight
            )
            // The value is the only large bold text in the cell, drawn in the colour chosen above.
            Text(data.valueText, color = valueColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }
}
