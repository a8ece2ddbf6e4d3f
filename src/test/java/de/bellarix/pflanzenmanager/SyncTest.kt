package de.bellarix.pflanzenmanager

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.google.gson.Gson
import de.bellarix.pflanzenmanager.data.db.AppDatabase
import de.bellarix.pflanzenmanager.data.repository.FlaskSyncResponse
import de.bellarix.pflanzenmanager.data.repository.PlantRepository
import de.bellarix.pflanzenmanager.data.repository.toDomain
import de.bellarix.pflanzenmanager.domain.models.Orientation
import de.bellarix.pflanzenmanager.domain.models.PlantInstance
import de.bellarix.pflanzenmanager.domain.models.PotSize
import de.bellarix.pflanzenmanager.domain.models.RoomSlot
import de.bellarix.pflanzenmanager.domain.models.Substrate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL
import java.time.Duration

/** Job 7 and 9: sync with the home server (its stand-in on 127.0.0.1:5050) and the deep link. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class SyncTest {
    /**
     * The rule is empty because tests launch MainActivity themselves, through ActivityScenario or
     * Robolectric's controller.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * These are getters, not stored values, so each use sees the database built after setUp
     * dropped the previous singleton.
     */
    private val db get() = AppDatabase.get(context)
    private val repo get() = PlantRepository(context)
    /**
     * Reads the server's full state with a plain GET parsed by Gson, independent of the app, to
     * confirm that pushes really arrived.
     */
    private fun server() = Gson().fromJson(URL("http://127.0.0.1:5050/api/sync").readText(), FlaskSyncResponse::class.java)
    private fun localNames() = runBlocking { db.roomSlotDao().allSlotsList().map { it.name }.sorted() }
    private fun deepLink() = Intent(Intent.ACTION_VIEW, Uri.parse("pflanzen://connect?ip=127.0.0.1"), context, MainActivity::class.java)

    /**
     * The order matters. Both servers must be listening, the home server is restarted so earlier
     * tests' pushes are gone, and only then is the app state reset.
     */
    @Before fun setUp() {
        StandIns.start()
        StandIns.freshHomeServer()
        freshApp()
    }

    @Test fun syncReplacesLocalDataAndChangesReachTheServer() = runBlocking {
        repo.seedIfNeeded()
        // The address is saved with surrounding spaces, and the sync must still succeed with the
        // value read back.
        repo.saveServerIp(" 127.0.0.1 ")
        assertTrue(repo.syncWithFlask(repo.getServerIp()))
        // The server's two slots replace the six seeded locally; the sorted names show that
        // nothing local survived.
        assertEquals(listOf("Büro Fenster", "Schlafzimmer Regal"), localNames())
        val plants = db.plantInstanceDao().allInstancesList()
        assertEquals(listOf("farn", "ficus", "kaktus"), plants.map { it.profileKey }.sorted())
        val office = db.roomSlotDao().allSlotsList().single { it.name == "Büro Fenster" }
        // Server links are translated into local row ids, so the ficus points at the local office
        // slot.
        assertEquals(office.id, plants.single { it.profileKey == "ficus" }.slotId)
        assertEquals("Berlin, Deutschland", repo.getSettings().locationName)
        assertEquals(server().weather.temp, repo.getSettings().weatherTemp)

        // Inserting locally pushes at once: the row gets a server id, and the server reports the
        // same distance.
        val bathId = repo.insertSlot(RoomSlot(name = "Bad Fenster", orientation = Orientation.W, distanceM = 0.5f))
        val bath = db.roomSlotDao().byId(bathId)!!
        assertNotNull(bath.serverId)
        assertEquals(0.5f, server().slots.single { it.id == bath.serverId }.distance_m)

        val monstera = repo.searchProfiles("Monstera").first()
        val potId = repo.insertInstance(PlantInstance(profile = monstera, slot = bath.toDomain(),
            potSize = PotSize.SMALL, substrate = Substrate.SOIL))
        val pot = db.plantInstanceDao().allInstancesList().single { it.id == potId }
        // The new plant reaches the server with its slot given as that slot's server id.
        assertEquals(bath.serverId, server().plants.single { it.id == pot.serverId }.slot_id)

        val fern = plants.single { it.profileKey == "farn" }
        repo.waterPlant(fern.id)
        assertEquals(1f, server().plants.single { it.id == fern.serverId }.moisture)
        repo.deleteInstance(plants.single { it.profileKey == "ficus" }.id)
        repo.deleteSlot(db.roomSlotDao().allSlotsList().single { it.name == "Schlafzimmer Regal" }.toDomain())
        // Deletes also reach the server. Its slot list keeps insertion order, so the new bath slot
        // comes last.
        assertEquals(listOf("Büro Fenster", "Bad Fenster"), server().slots.map { it.name })
        assertEquals(listOf("farn", "kaktus", "monstera"), server().plants.map { it.plant_key }.sorted())

        // A second sync pulls back what was pushed. Sorted by key, the plants are farn, kaktus and
        // monstera. Their slots are compared by server id, because local ids need not survive the
        // replacement: farn has no slot, kaktus sits in the office and monstera in the bath.
        assertTrue(repo.syncWithFlask("127.0.0.1"))
        assertEquals(listOf("Bad Fenster", "Büro Fenster"), localNames())
        assertEquals(listOf(null, office.serverId, bath.serverId), db.plantInstanceDao().allInstancesList().sortedBy { it.profileKey }
            .map { p -> p.slotId?.let { db.roomSlotDao().byId(it)?.serverId } })
    }

    /**
     * An address with nothing listening and an empty address both return false. Both leave the six
     * seeded slots and the seeded location untouched.
     */
    @Test fun unreachableServerKeepsLocalData() = runBlocking {
        repo.seedIfNeeded()
        assertFalse(repo.syncWithFlask("127.0.0.2"))
        assertFalse(repo.syncWithFlask(""))
        assertEquals(6, localNames().size)
        assertEquals("Den Haag, Niederlande", repo.getSettings().locationName)
    }

    @Test fun settingsSaveIpAndSyncShowsServerData() {
        launchApp()
        // The seeded plant appearing shows that seeding has finished.
        compose.waitForText("Spuckpalme")
        // seeding and the start's weather refresh are over, so neither lands after the sync
        compose.waitForData { runBlocking { repo.getSettings().weatherFetchedAt > 0 } }
        compose.onNodeWithText("Einstellungen").performClick()
        compose.waitForText("Unbekannt")
        compose.onNodeWithText("IP-Adresse des Macs").performTextInput("127.0.0.2")
        compose.onNodeWithText("IP speichern & Synchronisieren").performClick()
        // The failing address must show as unreachable before the field is cleared and the working
        // one entered.
        compose.waitForText("Nicht erreichbar")
        compose.onNodeWithText("IP-Adresse des Macs").performTextClearance()
        compose.onNodeWithText("IP-Adresse des Macs").performTextInput("127.0.0.1")
        compose.onNodeWithText("IP speichern & Synchronisieren").performClick()
        compose.waitForText("Verbunden")
        compose.waitForText("Aktuell: Berlin, Deutschland", substring = true)
        assertEquals("127.0.0.1", runBlocking { repo.getServerIp() })
        compose.onNodeWithText("Pflanzen").performClick()
        compose.waitForText("Ficus")
        // The seeded plant is gone because the sync replaced local data with the server's.
        compose.onNodeWithText("Spuckpalme").assertDoesNotExist()
    }

    @Test fun deepLinkAtStartSavesTheAddressAndSyncs() {
        launchApp(deepLink())
        compose.waitForText("Ficus")
        assertEquals("127.0.0.1", runBlocking { repo.getServerIp() })
    }

    @Test fun deepLinkWhileRunningSyncs() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits for seeding to finish first, so it cannot land after the sync.
        settle { runBlocking { db.roomSlotDao().allSlotsList().size == 6 } }
        // newIntent delivers the link to the already running activity rather than starting a new
        // one.
        controller.newIntent(deepLink())
        settle { localNames() == listOf("Büro Fenster", "Schlafzimmer Regal") }
        assertEquals("127.0.0.1", runBlocking { repo.getServerIp() })
    }

    /**
     * Each round advances the paused main looper by 100 ms of virtual time, checks the condition,
     * then sleeps 50 ms of real time so background threads can progress. After 100 rounds it
     * fails.
     */
    private fun settle(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(50)
        }
        error("not settled")
    }
}
