/*
 * Exercises geocoding and weather through the settings screen against a local server on port 5051,
 * and runs the daily watering job through WorkManager's test driver. freshApp installs a
 * WorkManager with a synchronous executor and drops the database singleton, so each test starts
 * empty. The worker tests check that one scheduled tick lowers every plant's moisture and posts a
 * single summary notification. They also check that successive ticks count the days since watering
 * only once.
 */
package de.bellarix.pflanzenmanager

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import de.bellarix.pflanzenmanager.data.db.AppDatabase
import de.bellarix.pflanzenmanager.data.repository.PlantRepository
import de.bellarix.pflanzenmanager.workers.WateringWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

/** Job 8 (location and weather, against the Open-Meteo stand-in) and job 10 (daily watering check). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class WeatherAndWorkerTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * These are getters, so each access binds to the database created after freshApp.
     */
    private val repo get() = PlantRepository(context)
    private val instances get() = AppDatabase.get(context).plantInstanceDao()

    @Before fun setUp() {
        StandIns.start()
        freshApp()
    }

    @Test fun cityIsGeocodedStoredAndItsWeatherShown() {
        launchApp()
        compose.waitForText("Spuckpalme")
        // Waits until the startup weather fetch has stored its result, so it cannot overwrite the
        // weather of the city set below.
        compose.waitForData { runBlocking { repo.getSettings().weatherFetchedAt > 0 } }
        compose.onNodeWithText("Einstellungen").performClick()
        // The button is disabled while the city field is empty.
        compose.onNodeWithText("Standort setzen").assertIsNotEnabled()
        for ((city, place) in listOf("Berlin" to "Berlin, Deutschland", "Wien" to "Wien, Österreich")) {
            compose.onNodeWithText("Neuer Stadtname").performTextInput(city)
            compose.onNodeWithText("Standort setzen").performClick()
            compose.waitForText("Aktuell: $place", substring = true)
            compose.onNodeWithText("✓ Standort gesetzt: $city").assertExists()
            // the weather is fetched after the place is stored
            compose.waitForData { runBlocking { repo.getSettings().let { repo.fetchWeather(it.lat, it.lon) == it.weatherTemp to it.weatherCloud } } }
            val s = runBlocking { repo.getSettings() }
            compose.waitForText("${s.weatherTemp}°C", substring = true)
        }
        // An unknown name shows an error, leaves the typed text in the field and keeps the
        // previous place stored.
        compose.onNodeWithText("Neuer Stadtname").performTextInput("Xyzzy")
        compose.onNodeWithText("Standort setzen").performClick()
        compose.waitForText("Ort nicht gefunden.")
        compose.onNodeWithText("Xyzzy").assertExists()
        assertEquals("Wien, Österreich", runBlocking { repo.getSettings().locationName })
    }

    @Test fun dailyCheckDriesPlantsAndNotifies() {
        val start = runBlocking {
            repo.seedIfNeeded()
            val daysAgo = LocalDate.now().minusDays(60).toString()
            // Every plant was last watered 60 days ago but is full, so one tick has a large drop
            // to apply and a start value to compare against.
            instances.allInstancesList().forEach { instances.update(it.copy(lastWatered = daysAgo, moisture = 1f)) }
            instances.allInstancesList().associate { it.id to it.moisture }
        }
        WateringWorker.schedule(context)
        val wm = WorkManager.getInstance(context)
        // schedule enqueues unique periodic work named daily_tick; single fails if there is none
        // or more than one.
        val id = wm.getWorkInfosForUniqueWork("daily_tick").get().single().id
        // Marking the constraints and the period delay as met makes the test driver run the
        // periodic work now.
        WorkManagerTestInitHelper.getTestDriver(context)!!.run { setAllConstraintsMet(id); setPeriodDelayMet(id) }
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Polls for up to about 5 seconds of real time for the notification to be posted.
        repeat(100) { if (shadowOf(nm).allNotifications.isEmpty()) Thread.sleep(50) }

        val after = runBlocking { instances.allInstancesList() }
        after.forEach { assertTrue("${it.profileKey} ${it.moisture}", it.moisture < start.getValue(it.id)) }
        val thirsty = after.count { it.moisture <= 0.2f }
        // More than one plant must be at or below 0.2, and the notification text must name that
        // exact count.
        assertTrue(thirsty > 1)
        val n = shadowOf(nm).allNotifications.single()
        assertEquals("Pflanzen gießen", shadowOf(n).contentTitle)
        assertEquals("$thirsty Pflanzen müssen gegossen werden.", shadowOf(n).contentText)
        // Periodic work returns to ENQUEUED after a run and waits for its next period.
        assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfoById(id).get()!!.state)
    }

    @Test fun dailyTicksCountEachDaySinceWateringOnce() {
        // Sets every plant's last watering to the given number of days ago, runs one tick with the
        // arguments 20 and 1, and returns moisture by id.
        fun tickWateredDaysAgo(days: Long) = runBlocking {
            val date = LocalDate.now().minusDays(days).toString()
            instances.allInstancesList().forEach { instances.update(it.copy(lastWatered = date)) }
            repo.tickAllPlants(20f, 1f)
            instances.allInstancesList().associate { it.id to it.moisture }
        }
        // Every plant starts full, so each loss is measured from 1.
        runBlocking { repo.seedIfNeeded(); instances.allInstancesList().forEach { instances.update(it.copy(moisture = 1f)) } }
        val dayTwo = tickWateredDaysAgo(2)
        val dayThree = tickWateredDaysAgo(3)
        // a plant that lost 2 days' share by day two has lost 3 days' share by day three
        dayTwo.filterValues { it > 0.4f }.forEach { (id, m) -> assertEquals(1f - 1.5f * (1f - m), dayThree.getValue(id), 1e-4f) }
    }
}
