/*
 * Drives MainActivity under Robolectric through two flows. The first adds a plant via search,
 * slot, pot, substrate and a simulated camera result. The second adds and then deletes a room
 * slot. Each result is checked both on screen and in the database. Every test starts with
 * StandIns.start(), freshApp() and a launch, then waits until the seeded plant and the stored
 * location appear.
 */
package de.bellarix.pflanzenmanager

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import de.bellarix.pflanzenmanager.data.db.AppDatabase
import de.bellarix.pflanzenmanager.domain.models.currentSeason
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

/** Jobs 5 and 6: adding a plant and managing slots, through the screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class AddPlantAndSlotsTest {
    /**
     * An empty rule: the activity comes from the ActivityScenario in setUp, and the rule is used
     * only to find nodes and wait for them.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so each use asks AppDatabase.get for the database.
     */
    private val db get() = AppDatabase.get(context)

    private lateinit var app: ActivityScenario<MainActivity>

    @Before fun setUp() {
        StandIns.start()
        freshApp()
        app = launchApp()
        compose.waitForText("Spuckpalme")
        compose.waitForText("Den Haag, Niederlande", substring = true) // seeding is over, so a new plant gets the highest id
    }

    @Test fun addPlantFromSearchWithSlotPotAndSubstrate() {
        compose.onNodeWithContentDescription("Pflanze hinzufügen").performClick()
        compose.waitForText("Pflanze suchen")
        // performTextInput appends, so the field goes from "Mo" to "Mon". The two-letter query
        // must not list Monstera, and the three-letter one must.
        compose.onNodeWithText("Pflanze suchen").performTextInput("Mo")
        compose.waitForIdle()
        compose.onNodeWithText("Monstera").assertDoesNotExist()
        compose.onNodeWithText("Pflanze suchen").performTextInput("n")
        compose.waitForText("Monstera")
        compose.onNodeWithText("Monstera").performClick()
        compose.waitForText("Gewählt: Monstera")
        compose.onNodeWithText("Pflanze zum Bestand hinzufügen").assertExists()
        compose.onNodeWithText("Küche").performClick()
        compose.onNodeWithText("Klein").performClick()
        // This substrate label is stored as GRANULE, as asserted below.
        compose.onNodeWithText("Pon / Lava / Seramis").performClick()
        compose.onNodeWithText("Foto aufnehmen").performClick()
        app.onActivity { // the camera app answers: picture taken
            val camera = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
            // RESULT_OK makes TakePicture report a taken picture, so photoUri is kept and the
            // button text changes.
            shadowOf(it).receiveResult(camera, Activity.RESULT_OK, Intent())
        }
        compose.waitForText("Foto aufgenommen")
        compose.onNodeWithText("Pflanze zum Bestand hinzufügen").performClick()
        compose.waitForText("Meine Pflanzen")
        // Two monstera instances exist before the add, so a count of three means the new one was
        // written.
        compose.waitForData { runBlocking { monsteras().size } == 3 }
        val kitchen = runBlocking { db.roomSlotDao().allSlotsList().single { it.name == "Küche" } }
        // The highest id belongs to the new plant because setUp waited for seeding to end.
        val added = runBlocking { monsteras().maxBy { it.id } }
        assertEquals(kitchen.id, added.slotId)
        assertEquals("SMALL", added.potSize)
        assertEquals("GRANULE", added.substrate)
        assertTrue(added.photoPath!!.startsWith(context.filesDir.path))
        compose.waitForText("Küche", substring = true)
    }

    private suspend fun monsteras() = db.plantInstanceDao().allInstancesList().filter { it.profileKey == "monstera" }

    @Test fun addAndDeleteSlot() {
        compose.onNodeWithText("Zimmer").performClick()
        compose.waitForText("Neuen Platz anlegen")
        // With the form still empty, Hinzufügen adds nothing, and the count stays at the six
        // seeded slots.
        compose.onNodeWithText("Hinzufügen").performClick()
        compose.waitForIdle()
        assertEquals(6, runBlocking { db.roomSlotDao().allSlotsList().size })

        compose.onNodeWithText("Name").performTextInput("Bad Fenster")
        compose.onNodeWithText("Ausrichtung").performClick()
        compose.onNodeWithText("W").performClick()
        // These fields start with a value, and text input inserts into it, so each one is cleared
        // first.
        compose.onNodeWithText("Distanz zum Fenster (m)").performTextClearance()
        compose.onNodeWithText("Distanz zum Fenster (m)").performTextInput("0.5")
        compose.onNodeWithText("Obstruction (%)").performTextClearance()
        compose.onNodeWithText("Obstruction (%)").performTextInput("10")
        compose.onNodeWithText("Hinzufügen").performClick()
        compose.waitForText("Bad Fenster")
        compose.onNodeWithText("W · ${currentSeason().name}").assertExists()
        val bath = runBlocking { db.roomSlotDao().allSlotsList().single { it.name == "Bad Fenster" } }
        // Orientation is stored by its constant name, and distance and obstruction as floats.
        assertEquals(listOf("W", 0.5f, 10f), listOf(bath.orientation, bath.distanceM, bath.obstruction))

        compose.onNodeWithText("Pflanzen").performClick()
        compose.onNodeWithContentDescription("Pflanze hinzufügen").performClick()
        // The new slot is also offered on the add-plant screen.
        compose.waitForText("Bad Fenster")
        compose.onNodeWithText("Zimmer").performClick()
        compose.waitForText("Bad Fenster")
        // Finds the delete button inside the row that also holds this slot's name, not another
        // slot's button.
        compose.onNode(hasText("Löschen") and hasAnyAncestor(hasAnyChild(hasText("Bad Fenster")))).performClick()
        compose.waitForData { runBlocking { db.roomSlotDao().allSlotsList().size } == 6 }
        // Waits until the row is gone from the UI as well as from the database.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Bad Fenster").fetchSemanticsNodes().isEmpty() }
    }
}
