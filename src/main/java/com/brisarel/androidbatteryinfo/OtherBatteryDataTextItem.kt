/*
 * Supplies a centered heading in the hint color, returned as content for a lazy-list item.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The function returns the content lambda instead of drawing it, and the LazyItemScope receiver
 * means it runs as an item inside a lazy list.
 */
@Suppress("FunctionName")
fun OtherBatteryDataTextItem(
    hintColor: Color
): @Composable (LazyItemScope.() -> Unit) = {
    Text(
        text = "Other battery related data",
        modifier = Modifier.padding(vertical = 8.dp),
        color = hintColor,
        textAlign = TextAlign.Center
    )
}
