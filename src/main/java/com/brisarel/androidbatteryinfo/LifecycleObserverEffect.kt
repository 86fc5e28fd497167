/*
 * Packages the arguments of observeLifecycle into an object that can be passed wherever a function
 * from DisposableEffectScope is expected, such as a DisposableEffect body. The constructor
 * captures the lifecycle owner, the four view models, the context, the pager state and the two
 * mutable tab and settings states. invoke hands them over unchanged, appends the effect scope as
 * the last argument, and returns whatever observeLifecycle returns.
 */
package com.brisarel.androidbatteryinfo

import android.content.Context

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner

import com.brisarel.androidbatteryinfo.viewmodel.AnalysisViewModel
import com.brisarel.androidbatteryinfo.viewmodel.ChargingViewModel
import com.brisarel.androidbatteryinfo.viewmodel.OverviewViewModel
import com.brisarel.androidbatteryinfo.viewmodel.UsageViewModel

internal class LifecycleObserverEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val overviewViewModel: OverviewViewModel,
    private val chargingViewModel: ChargingViewModel,
    private val analysisViewModel: AnalysisViewModel,
    private val usageViewModel: UsageViewModel,
    private val context: Context,
    private val pagerState: PagerState,
    private val selectedTab: MutableState<Int?>,
    private val showSettings: MutableState<Boolean?>,
) : Function1<DisposableEffectScope, Any> {
    override fun invoke(effectScope: DisposableEffectScope): Any {
        return observeLifecycle(
            lifecycleOwner,
            overviewViewModel,
            chargingViewModel,
            analysisViewModel,
            usageViewModel,
            context,
            pagerState,
            selectedTab,
            showSettings,
            effectScope
        )
    }
}
