/*
 * Checks the dashboard flows under Robolectric: seeding on first start and the sectioned plant
 * list, watering a thirsty plant, deleting with a three-second confirmation window, and the
 * empty-home hint. setUp only resets, so each test can change the database through PlantRepository
 * and the DAO before it launches the app.
 */
package de.bellarix.pflanzenmanager

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.WorkManager
import de.bellarix.pflanzenmanager.data.db.AppDatabase
import de.bellarix.pflanzenmanager.data.repository.PlantRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

/** Jobs 1–4: the start, the dashboard, watering and deleting, through the app's screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class DashboardTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val instances get() = AppDatabase.get(context).plantInstanceDao()
    /**
     * Returns the instances of the palm's profile key, read from the DAO while blocking.
     */
    private fun palm() = runBlocking { instances.allInstancesList().filter { it.profileKey == "csv_spuckpalme" } }

    @Before fun setUp() {
        StandIns.start()
        freshApp()
    }

    /**
     * Scopes a text to one card: the node must contain the text and have an ancestor with a child
     * that shows the plant's name.
     */
    private fun inCardOf(name: String, text: String): SemanticsNodeInteraction =
        compose.onNode(hasText(text, substring = true) and hasAnyAncestor(hasAnyChild(hasText(name))))

    @Test fun startSeedsAndShowsPlantsInSections() {
        launchApp()
        // plants land one by one and the place is stored last, so each is waited for
        listOf("Viel Sonne", "Halbschatten", "Schatten", "Spuckpalme", "Zier-Ananas", "Drachenbaum", "Efeutute").forEach {
            compose.waitForText(it)
        }
        compose.waitForText("Den Haag, Niederlande", substring = true)
        // Seeding writes fourteen instances; waiting for that count keeps the assertion from
        // running midway.
        compose.waitForData { runBlocking { instances.allInstancesList().size } == 14 }
        // Exactly one work must exist under the unique name daily_tick after the start.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("daily_tick").get().size)
    }

    @Test fun wateringAThirstyPlantResetsItsMoisture() {
        runBlocking {
            PlantRepository(context).seedIfNeeded()
            // Seeding first makes sure the palm row exists to update. Moisture 0.1 is below the
            // thirsty mark of 0.2, so needsWater is true.
            instances.update(palm().single().copy(moisture = 0.1f, lastWatered = "2026-01-01"))
        }
        launchApp()
        compose.waitForText("Spuckpalme")
        inCardOf("Spuckpalme", "Jetzt gießen!").assertExists()
        // Only the palm is thirsty after seeding.
        compose.onAllNodesWithText("Jetzt gießen!", substring = true).fetchSemanticsNodes().let { assertEquals(1, it.size) }
        inCardOf("Spuckpalme", "Gegossen").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Jetzt gießen!", substring = true).fetchSemanticsNodes().isEmpty() }
        // Watering sets moisture to 1, shown as 100 percent, and sets lastWatered to today.
        inCardOf("Spuckpalme", "Feuchte 100%").assertExists()
        assertEquals(1f, palm().single().moisture)
        assertEquals(LocalDate.now().toString(), palm().single().lastWatered)
    }

    @Test fun deleteNeedsConfirmationWithinThreeSeconds() {
        launchApp().use { scenario ->
            compose.waitForText("Den Haag, Niederlande", substring = true) // seeding is over before the app closes
            compose.waitForText("Spuckpalme")
            inCardOf("Spuckpalme", "✕").performClick()
            compose.waitForText("Löschen?")
            // Advancing the main clock by 3.1 s passes the three-second window, so the confirm
            // prompt goes away and nothing is deleted.
            compose.mainClock.advanceTimeBy(3_100)
            compose.onNodeWithText("Löschen?").assertDoesNotExist()
            assertEquals(1, palm().size)

            inCardOf("Spuckpalme", "✕").performClick()
            // A second tap within the window confirms the delete.
            compose.onNodeWithText("Löschen?").performClick()
            compose.waitUntil(5_000) { compose.onAllNodesWithText("Spuckpalme").fetchSemanticsNodes().isEmpty() }
            assertTrue(palm().isEmpty())
            scenario.close()
        }
        // A fresh launch shows that the delete was stored, not just hidden.
        launchApp()
        compose.waitForText("Zier-Ananas")
        compose.onNodeWithText("Spuckpalme").assertDoesNotExist()
    }

    @Test fun emptyHomeShowsHintThatOpensTheAddScreen() {
        // Seeding before deleting every instance leaves an empty home that the launch does not
        // refill, as the hint shows.
        runBlocking { PlantRepository(context).seedIfNeeded(); instances.deleteAll() }
        launchApp()
        compose.waitForText("Noch keine Pflanzen.")
        compose.onNodeWithText("Erste Pflanze hinzufügen").performClick()
        compose.waitForText("Pflanze suchen")
    }
}
