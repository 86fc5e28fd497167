/*
 * Wraps a call to buildTipsList as a function object over LazyListScope, so it can serve as a lazy
 * list's content block. The tips, expanded states, three colors and view model are captured at
 * construction and passed through, with the scope appended last.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.lazy.LazyListScope

import com.brisarel.androidbatteryinfo.viewmodel.TipsViewModel

internal class TipsListContent(
    private val tipsItems: List<TipItem>,
    private val expandedStates: Map<Int, Boolean>,
    private val cardColor: Long,
    private val hintColor: Long,
    private val valueColor: Long,
    private val tipsViewModel: TipsViewModel,
) : Function1<LazyListScope, Any> {
    override fun invoke(scope: LazyListScope): Any {
        return buildTipsList(
            tipsItems,
            expandedStates,
            cardColor,
            hintColor,
            valueColor,
            tipsViewModel,
            scope
        )
    }
}
