package de.bellarix.pflanzenmanager

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import de.bellarix.pflanzenmanager.data.db.AppDatabase

val context: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Each Robolectric test gets a new app, but statics outlive it: WorkManager is initialised anew
 * and the database singleton dropped, so every test starts on an empty database.
 */
fun freshApp() {
    WorkManagerTestInitHelper.initializeTestWorkManager(
        context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
    )
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

fun launchApp(intent: Intent? = null): ActivityScenario<MainActivity> =
    if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Waits for a condition on data: the UI is idled (and so the main looper run) before each check. */
fun ComposeTestRule.waitForData(timeoutMs: Long = 10_000, condition: () -> Boolean) =
    waitUntil(timeoutMs) { waitForIdle(); condition() }
