/*
 * Places the benchmark tab's content inside a rounded, elevated card filled with
 * currentColorScheme, and passes every other color and state holder unchanged to
 * BenchmarkTabColumnContent. The class only holds these values until it is invoked. Invoking it
 * builds the card, and the card's content lambda then constructs the column helper and calls it
 * with the card's ColumnScope. The state is passed as the MutableState and State objects
 * themselves rather than their current values, so the column works on the same holders the caller
 * owns.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Helper class to organize lazy item content for Benchmark Tab
 */
internal class BenchmarkTabItemContent(
    private val currentColorScheme: Color,
    private val buttonColor: Color,
    private val iconTint: Color,
    private val hintColor: Color,
    private val isTestComplete: MutableState<Boolean>,
    private val trackColor: Color,
    private val progressColor: Color,
    private val overallScore: MutableState<Int>,
    private val cpuScore: MutableState<Int>,
    private val gpuScore: MutableState<Int>,
    private val screenPower: MutableState<Double>,
    private val batteryDrainRate: MutableState<Double>,
    private val isRunning: MutableState<Boolean>,
    private val timeLeft: MutableState<Int>,
    private val progress: MutableState<Float>,
    private val statusText: MutableState<String>,
    private val completedTasks: MutableState<Set<Int>>,
    private val animatedProgress: State<Float>,
    private val testPhases: List<String>,
    private val currentTask: MutableState<Int>
) {
    /**
     * The invoke operator lets the caller use an instance like a composable function, passing the
     * lazy item scope it is composed in.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // fillMaxWidth and fillMaxHeight make the card take the space the lazy item gives it.
        // Padding of 8dp on the sides and bottom and 16dp on top is subtracted from that space,
        // and border = null leaves the card without an outline.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 8.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = currentColorScheme),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
            border = null
        ) {
            // Inside Card's content, this is the card's ColumnScope, so the helper is built and
            // invoked in one expression. A new helper is constructed each time this content
            // recomposes.
            BenchmarkTabColumnContent(
                buttonColor = buttonColor,
                iconTint = iconTint,
                hintColor = hintColor,
                isTestComplete = isTestComplete,
                trackColor = trackColor,
                progressColor = progressColor,
                overallScore = overallScore,
                cpuScore = cpuScore,
                gpuScore = gpuScore,
                screenPower = screenPower,
                batteryDrainRate = batteryDrainRate,
                isRunning = isRunning,
                timeLeft = timeLeft,
                progress = progress,
                statusText = statusText,
                completedTasks = completedTasks,
                animatedProgress = animatedProgress,
                testPhases = testPhases,
                currentTask = currentTask
            )(this)
        }
    }
}
