/*
 * Fills the Tips page's lazy list with one expandable card per tip and a closing button. Whether a
 * card is open lives in the caller's expandedStates map, keyed by tip id. Tapping a card writes to
 * that map, and the caller's state drives the next draw. The button asks TipsViewModel for a fresh
 * random pick per category.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisarel.androidbatteryinfo.database.BatteryTip
import com.brisarel.androidbatteryinfo.viewmodel.TipsViewModel

/** A row of the Tips page: one tip of the database. */
typealias TipItem = BatteryTip

/**
 * Adds the Tips page's list: a card per tip that shows its category, and its text once tapped
 * ([expandedStates] is the mutable map of the ids shown open), then a button for another pick.
 */
fun buildTipsList(
    tipsItems: List<TipItem>,
    expandedStates: Map<Int, Boolean>,
    cardColor: Long,
    hintColor: Long,
    valueColor: Long,
    tipsViewModel: TipsViewModel,
    scope: LazyListScope
): Any {
    // Items are keyed by tip id, and lazy list keys must be unique, so two tips cannot share an
    // id. A tip with no entry in the map reads as closed.
    scope.items(tipsItems, key = { it.id }) { tip ->
        val expanded = expandedStates[tip.id] == true
        // The click stores the opposite of the value read for this draw, so a tip with no entry
        // opens on the first tap.
        Card(
            onClick = { (expandedStates as MutableMap<Int, Boolean>)[tip.id] = !expanded },
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(cardColor.toULong())),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
        ) {
            Column(Modifier.padding(16.dp)) {
                Text(tip.category, color = Color(valueColor.toULong()), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // A closed card shows a prompt at 60% opacity in place of the tip text.
                Text(
                    if (expanded) tip.tip else "Tap to read",
                    modifier = Modifier.padding(top = 8.dp),
                    color = Color(hintColor.toULong()).copy(alpha = if (expanded) 1f else 0.6f)
                )
            }
        }
    }
    // The button is a single trailing item, added after every tip and even when the tip list is
    // empty.
    scope.item {
        Button(
            onClick = { tipsViewModel.getRandomTipsPerCategory() },
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
        ) { Text("Show other tips") }
    }
    return Unit
}
