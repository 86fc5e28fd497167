/*
 * Turns a list of icon, hint and value triples into card rows of a lazy list. Each colour arrives
 * as a Long and is turned back into a Compose Color inside each row. BatteryTypeListContent
 * captures these same arguments and calls buildBatteryTypeList with the scope last, so a lazy list
 * can take it as its content function.
 */
package com.brisarel.androidbatteryinfo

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** One row of the overview's other battery related data: icon, hint and value. */
data class BatteryTypeData(
    val icon: Int,
    val hintText: String,
    val valueText: String
)

/**
 * Adds one card row per entry of [batteryTypeList] to the overview's list. Colours are packed
 * Compose colours; [iconSize] is in dp.
 */
fun buildBatteryTypeList(
    batteryTypeList: List<BatteryTypeData>,
    cardColor: Long,
    hintColor: Long,
    iconSize: Float,
    valueColor: Long,
    iconTintColor: Long,
    scope: LazyListScope
): Any {
    /**
     * Adds one item per entry, in list order and without keys. An empty list adds nothing, and
     * rows are told apart only by their position.
     */
    scope.items(batteryTypeList) { data ->
        Card(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(cardColor.toULong())),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
        ) {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painterResource(data.icon),
                    contentDescription = null,
                    modifier = Modifier.size(iconSize.dp),
                    tint = Color(iconTintColor.toULong())
                )
                // weight(1f) gives the hint all the free width, which pushes the value to the
                // row's right end.
                Text(
                    data.hintText,
                    modifier = Modifier.padding(start = 12.dp).weight(1f),
                    color = Color(hintColor.toULong())
                )
                Text(data.valueText, color = Color(valueColor.toULong()), fontWeight = FontWeight.Bold)
            }
        }
    }
    /**
     * Unit is returned as Any so the result fits the Function1<LazyListScope, Any> that
     * BatteryTypeListContent implements.
     */
    return Unit
}
