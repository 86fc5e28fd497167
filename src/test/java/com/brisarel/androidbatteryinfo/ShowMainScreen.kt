package com.brisarel.androidbatteryinfo

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start command (README): launches MainActivity under Robolectric, standing in for a
 * device, prints the semantics tree of the screen it shows and writes a picture of it to
 * target/main-screen.png. The device's battery is Device.kt's setBattery(): 90 %, charging on AC
 * at 800 mA. -Dtab=Charging opens that tab first. Not part of the test suite.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ShowMainScreen {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun show() {
        setBattery()
        // Lets the polls fill the readings before any tab is chosen.
        rule.advance(3000)
        // An empty -Dtab counts as unset; only selectable nodes match, so a tab's name inside a
        // page is skipped.
        System.getProperty("tab")?.takeIf { it.isNotEmpty() }?.let {
            rule.onNode(hasText(it) and isSelectable()).performScrollTo().performClick()
        }
        // Lets the newly shown page poll before the capture.
        rule.advance(3000)
        // No depth limit, so the whole tree is printed.
        println(rule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Relative, so it lands under the working directory the run starts in.
        val file = File("target/main-screen.png")
        // PNG is lossless; the quality argument has no effect on it.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${file.absolutePath}")
    }
}
