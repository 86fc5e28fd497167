/*
 * Draws the benchmark tab card as one of three views picked from shared flags: a results report
 * when `isTestComplete` is set, an intro with a start button when not running, and a live progress
 * view while `isRunning` is set. All state arrives as Compose `State`/`MutableState` objects owned
 * by the caller, so reading them here makes the card recompose when they change. The start and
 * retest buttons only write those flags and values back. Scores, timer, progress and phase sets
 * are read here and must be advanced by the caller's code.
 */
package com.brisarel.androidbatteryinfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.TabRowDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisarel.androidbatteryinfo.ui.theme.MaterialBlue
import com.brisarel.androidbatteryinfo.ui.theme.MaterialGreen
import com.brisarel.androidbatteryinfo.ui.theme.MaterialOrange
import com.brisarel.androidbatteryinfo.ui.theme.MaterialRed
import java.util.Locale

// Content of the benchmark tab card: intro, running progress or results
class BenchmarkTabColumnContent(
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
     * Renders the whole card and is called like a function on an instance. Which of the three
     * branches runs is decided from `isTestComplete` and `isRunning` on each recomposition.
     */
    @Composable
    operator fun invoke(
        card: ColumnScope
    ) {
        // Every view is centered on both axes inside a full-size column with 8dp padding, so short
        // content such as the intro sits in the middle of the card.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The completion flag is tested first, so the report wins even if `isRunning` is still
            // true when a run finishes. The intro only appears when both flags are false.
            if (isTestComplete.value) {
                // ----------- Report Screen -----------
                Text(
                    "Battery benchmark results",
                    color = MaterialBlue,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(bottom = 32.dp)
                )
                // Background
                Box(contentAlignment = Alignment.Center) {
                    // Two indicators share a Box. This first one is a full ring drawn in
                    // `trackColor` as the background track. The score ring is declared after it,
                    // so it is drawn on top with a thicker 20dp stroke.
                    CircularProgressIndicator(
                        progress = 1.0f,
                        modifier = Modifier.size(200.dp),
                        color = trackColor,
                        strokeWidth = 15.dp // Thickness of the circular progress
                    )
                    // --- Overall Score Progress ---
                    CircularProgressIndicator(
                        progress = overallScore.value / 100f,
                        modifier = Modifier.size(200.dp),
                        color = progressColor,
                        strokeWidth = 20.dp
                    )
                    // Score value
                    Text(
                        text = "${overallScore.value}/100",
                        color = hintColor,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }

                // The score ring's sweep is `overallScore / 100f`. For example, a score of 75
                // fills three quarters of the circle and shows "75/100".
                Spacer(modifier = Modifier.height(16.dp))
                // Rating based on overall score
                val rating: String = when {
                    // Thresholds are checked from high to low, so the first match wins. A score of
                    // 85 reads "Excellent", 72 reads "good shape", 50 reads "average", 30 reads
                    // "may degrade", and 29 or below reads "poor".
                    overallScore.value >= 85 -> "Excellent battery health!"
                    overallScore.value >= 70 -> "Battery is in good shape."
                    overallScore.value >= 50 -> "Battery condition is average."
                    overallScore.value >= 30 -> "Battery may degrade soon."
                    else -> "Battery health is poor."
                }

                // Color each status
                val ratingColor = when {
                    // The color uses coarser bands than the text: 70 and up is green, 50–69 is
                    // orange, and anything lower is red. A score of 45 therefore shows "may
                    // degrade soon" in red.
                    overallScore.value >= 70 -> MaterialGreen
                    overallScore.value >= 50 -> MaterialOrange
                    else -> MaterialRed
                }
                // Rating Text
                Text(
                    text = rating,
                    color = ratingColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 16.dp, bottom = 16.dp)
                )

                // Dynamic status for CPU, GPU and other scores
                Column(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .fillMaxWidth(),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each metric is a (label, value, description) triple. The list mixes Int
                    // scores with Double measurements, so the value's static type is a common
                    // supertype, and the code below tells the cases apart by runtime type. The
                    // label string also picks the value format, so renaming a label changes how
                    // its value is printed.
                    listOf(
                        Triple(
                            "CPU efficiency score",
                            cpuScore.value,
                            "Measures how efficiently your CPU handles tasks."
                        ),
                        Triple(
                            "GPU performance score",
                            gpuScore.value,
                            "Evaluates how well your device processes graphics and rendering."
                        ),
                        Triple(
                            "Screen power consumption",
                            screenPower.value,
                            "Indicates how much power the display consumes under normal usage."
                        ),
                        Triple(
                            "Battery drain rate",
                            batteryDrainRate.value,
                            "Shows estimated battery drain when under load."
                        )
                    ).forEach { (label, value, description) ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 6.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Title of the metric
                            Text(
                                text = label,
                                color = hintColor,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )

                            // Description under title
                            Text(
                                text = description,
                                color = hintColor.copy(alpha = 0.8f),
                                fontSize = 14.sp,
                                modifier = Modifier.padding(bottom = 6.dp)
                            )

                            // Each metric row holds only the formatted value. `SpaceBetween` has
                            // one child to place, so the value sits at the start edge.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Determine color based on value type and value
                                val valueColor = when {
                                    // Int scores treat higher as better: 80 or more is green,
                                    // 50–79 is orange, and below 50 is red. For example, a CPU
                                    // score of 64 is orange.
                                    value is Int && value >= 80 -> MaterialGreen
                                    value is Int && value in 50..79 -> MaterialOrange
                                    value is Int -> MaterialRed
                                    value is Double && value < 3.0 -> MaterialGreen
                                    // Double metrics treat lower as better: below 3.0 is green,
                                    // 3.0 to 4.5 inclusive is orange, and above 4.5 falls through
                                    // to red. A drain rate of 4.6 is red, and a screen power of
                                    // 2.9 is green.
                                    value is Double && value in 3.0..4.5 -> MaterialOrange
                                    else -> MaterialRed
                                }

                                // Format value based on its label
                                val valueText = if (label.contains("CPU efficiency score") ||
                                    label.contains("GPU performance score")
                                ) "$value / 100"
                                else if (label.contains("Screen power consumption")) "%.1f W".format(Locale.US, value)
                                else if (label.contains("Battery drain rate")) "%.1f%% / hr".format(Locale.US, value)
                                else "$value"

                                // Value text (left)
                                Text(
                                    text = valueText,
                                    color = valueColor,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Bold
                                )

                            }
                            // Divider between metrics
                            TabRowDefaults.Divider(
                                thickness = 1.dp,
                                color = hintColor.copy(alpha = 0.3f),
                                modifier = Modifier.padding(top = 8.dp)
                            )
                        }
                    }
                }

                // The value text is matched by label. Scores print as "64 / 100". Screen power
                // uses one decimal with `Locale.US`, so the separator is always a dot, and 1.26
                // prints "1.3 W". In the drain format `%%` yields a literal percent sign, so 4.0
                // prints "4.0% / hr". A label matching none of these prints the raw value.
                Spacer(modifier = Modifier.height(24.dp))
                // The retest handler puts every shared value back to its pre-run state: both flags
                // false, 20 seconds left, a full progress value, the initial status text, no
                // completed phases, and zeroed scores. Clearing both flags makes the next
                // recomposition show the intro view.
                val buttonShape = RoundedCornerShape(12.dp)
                // Retest Button
                Button(
                    onClick = {
                        isTestComplete.value = false
                        isRunning.value = false
                        timeLeft.value = 20
                        progress.value = 1.0f
                        statusText.value = "Initializing benchmark..."
                        completedTasks.value = emptySet()
                        overallScore.value = 0
                        cpuScore.value = 0
                        gpuScore.value = 0
                        screenPower.value = 0.0
                        batteryDrainRate.value = 0.0
                    },
                    shape = buttonShape,
                    colors = ButtonDefaults.buttonColors(containerColor = buttonColor),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The button label is drawn in `MaterialBlue` over `buttonColor`, matching the
                    // intro's start button.
                    Text(
                        "Test again",
                        color = MaterialBlue,
                        fontWeight = FontWeight.Bold
                    )
                }
            } else if (!isRunning.value) {
                // Icon
                Icon(
                    painter = painterResource(id = R.drawable.benchmark_24dp),
                    contentDescription = "Benchmark icon",
                    modifier = Modifier.size(50.dp),
                    tint = iconTint
                )

                // Title
                Text(
                    "Battery benchmark test",
                    color = MaterialBlue,
                    fontSize = 23.sp,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(bottom = 16.dp)
                )

                // Description
                Text(
                    text = "This benchmark will run for 20 seconds to evaluate your device’s battery performance. " +
                            "It will stress-test the CPU, GPU, and screen to simulate real-world usage. " +
                            "Once complete, you will receive an overall performance score.",
                    color = hintColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(bottom = 32.dp)
                )

                // Start Button
                val buttonShape = RoundedCornerShape(12.dp)
                // The start handler only sets `isRunning`. That flips this card into the progress
                // branch, and the countdown and scores must then be driven by whichever code
                // observes that flag.
                Button(
                    onClick = { isRunning.value = true },
                    enabled = !isRunning.value,
                    shape = buttonShape,
                    colors = ButtonDefaults.buttonColors(containerColor = buttonColor),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        "Start test",
                        color = MaterialBlue,
                        fontWeight = FontWeight.Bold
                    )
                }
            } else if (isRunning.value) {
                // Warning message
                Text(
                    text = "Please remain on this screen until the benchmark completes to ensure accurate results. Leaving may interrupt the test.",
                    color = hintColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .padding(bottom = 32.dp)
                )
                // Background
                Box(contentAlignment = Alignment.Center) {
                    // This is the same layered-ring layout as the report: a full background track,
                    // then the progress ring on top.
                    CircularProgressIndicator(
                        progress = 1.0f,
                        modifier = Modifier.size(200.dp),
                        color = trackColor,
                        strokeWidth = 15.dp // Thickness of the circular progress
                    )
                    // Here the ring follows `animatedProgress` rather than the raw `progress`
                    // value, so the sweep moves as that state animates. The centre text shows the
                    // whole seconds remaining from `timeLeft`.
                    CircularProgressIndicator(
                        progress = animatedProgress.value,
                        modifier = Modifier.size(200.dp),
                        color = progressColor,
                        strokeWidth = 20.dp
                    )
                    // Time left
                    Text(
                        text = "${timeLeft.value} s",
                        color = hintColor,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Test phase list
                Column(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Each phase's position in `testPhases` is its id. That index is compared
                    // against the `completedTasks` set and the `currentTask` number, so both must
                    // use the same zero-based ordering as this list.
                    testPhases.forEachIndexed { index, phase ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A phase name turns green once its index is in `completedTasks`, and
                            // otherwise stays in the hint color.
                            Text(
                                text = phase,
                                color = if (completedTasks.value.contains(index)) MaterialGreen else hintColor,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )

                            Spacer(modifier = Modifier.width(8.dp))

                            // Completion is checked before the current index. A phase that is both
                            // current and completed shows the checkmark, and a phase that is
                            // neither gets no marker after the spacer.
                            when {
                                completedTasks.value.contains(index) -> {
                                    Icon(
                                        painter = painterResource(id = R.drawable.checkmark_24dp),
                                        contentDescription = "Completed",
                                        tint = MaterialGreen,
                                        modifier = Modifier.size(24.dp)
                                    )
                                }

                                // This indicator has no progress argument, so it spins
                                // indefinitely as a small busy marker next to the phase currently
                                // running.
                                index == currentTask.value -> {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(18.dp),
                                        color = MaterialBlue,
                                        strokeWidth = 2.dp
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
