package com.brisarel.androidbatteryinfo

import android.content.Context
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brisarel.androidbatteryinfo.database.AppDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.util.concurrent.atomic.AtomicInteger

/**
 * Six categories; the filled table has five tips in each, 30 in all.
 */
private val categories = listOf("Battery Health", "Charging", "Temperature", "Power Saving", "Battery Life", "General")

private val context get() = ApplicationProvider.getApplicationContext<Context>()

/** The database's rows as (category, tip), once the creation callback has filled it. */
private fun rows(): List<Pair<String, String>> {
    // Opening the database for reading runs the creation callback that fills it.
    val db = AppDatabase.getDatabase(context).openHelper.readableDatabase
    // Five seconds of wall time, since the fill runs on another thread.
    val deadline = System.nanoTime() + 5_000_000_000L
    while (true) {
        val rows = db.query("SELECT category, tip FROM battery_tips").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) to cursor.getString(1) else null }.toList()
        }
        // Stops at 30 rows or at the deadline, returning whatever is there; callers check the
        // count.
        if (rows.size >= 30 || System.nanoTime() > deadline) return rows
        Thread.sleep(20)
    }
}

/**
 * Every test starts from a fresh install: the database instance is static and would outlive
 * Robolectric's per-test app files.
 */
private fun forgetDatabase() {
    // Clearing the static instance makes the next getDatabase build a new database.
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

/** Room's query and transaction executor (ArchTaskExecutor's IO pool), counting the tasks not yet done. */
private object RoomTasks : DefaultTaskExecutor() {
    /**
     * Incremented when a task is queued and decremented when it ends.
     */
    val running = AtomicInteger()

    override fun executeOnDiskIO(runnable: Runnable) {
        running.incrementAndGet()
        // Decremented in finally, so a task that throws still counts as done.
        super.executeOnDiskIO { try { runnable.run() } finally { running.decrementAndGet() } }
    }
}

@RunWith(AndroidJUnit4::class)
class TipsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun freshInstall() {
        forgetDatabase()
        // Set before the database is reopened, so all of its IO work is counted.
        ArchTaskExecutor.getInstance().setDelegate(RoomTasks)
    }

    /**
     * Restores the default executor so that later tests are not counted.
     */
    @After
    fun restoreExecutor() = ArchTaskExecutor.getInstance().setDelegate(null)

    /** Nodes in a page rather than the tab row (which holds "Charging" too) */
    private val inPage = hasAnyAncestor(hasScrollToIndexAction())

    /** The cards' categories, read in one pass so that they all come from the same pick */
    private fun shownCategories() =
        rule.onAllNodes(inPage and categories.map { hasText(it) }.reduce(SemanticsMatcher::or)).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].first().text }

    /**
     * Three cards, each of a different category.
     */
    private fun assertThreeCategories(shown: List<String>) {
        assertEquals(3, shown.size)
        assertEquals(3, shown.toSet().size)
    }

    @Test
    fun showsThreeTipsOfThreeCategoriesThatOpenOnTap() {
        // Filled before the page opens, so its first pick is not followed by one for the fill
        val tips = rows()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Tips").performScrollTo().performClick()
            // Waits for three closed cards, once the first pick has loaded.
            rule.waitUntil(5000) { rule.onAllNodesWithText("Tap to read").fetchSemanticsNodes().size == 3 }
            val shown = shownCategories()
            assertThreeCategories(shown)

            val category = shown.first()
            val categoryTips = tips.filter { it.first == category }.map { it.second }
            rule.onNode(hasText(category) and inPage).performClick()
            // The opened card no longer says "Tap to read", and exactly one tip of its category is
            // shown.
            rule.onAllNodesWithText("Tap to read").assertCountEquals(2)
            assertEquals(1, categoryTips.count { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() })
            // A second tap closes the card again.
            rule.onNode(hasText(category) and inPage).performClick()
            rule.onAllNodesWithText("Tap to read").assertCountEquals(3)

            // The old pick stays shown until the new one's query is done
            rule.onNodeWithText("Show other tips").performScrollTo().performClick()
            // Waits until every queued Room task has ended, then for the recomposition that
            // follows.
            rule.waitUntil(5000) { RoomTasks.running.get() == 0 }
            rule.waitForIdle()
            // Three closed cards again after the new pick.
            rule.onAllNodesWithText("Tap to read").assertCountEquals(3)
            assertThreeCategories(shownCategories())
        }
    }
}

/** The tips table through AppDatabase.getDatabase, as MainActivity opens it. */
@RunWith(AndroidJUnit4::class)
class TipsDatabaseTest {
    @Before
    fun freshInstall() = forgetDatabase()

    @Test
    fun fillsThirtyTipsOnceAndPicksThreeOfDifferentCategories() {
        val tips = rows()
        assertEquals(30, tips.size)
        // Five tips in each of the six categories.
        assertEquals(categories.associateWith { 5 }, tips.groupingBy { it.first }.eachCount())

        // first() takes the flow's first emission of the pick.
        val pick = runBlocking { AppDatabase.getDatabase(context).batteryTipDao().getRandomTipsPerCategory().first() }
        assertEquals(3, pick.size)
        assertEquals(3, pick.map { it.category }.toSet().size)
        // Every picked tip is one of the stored rows.
        assertTrue(pick.all { (it.category to it.tip) in tips })

        // Opened again, the existing database is not filled a second time
        AppDatabase.getDatabase(context).close()
        forgetDatabase()
        assertEquals(30, rows().size)
    }
}
