/*
 * Checks the pure rules of the plant model with no Android or server involved: the season a date
 * falls in, a room slot's light score, when a plant counts as thirsty, how fast it dries out and
 * how many days remain until it needs water. Each test builds plants through one helper that fixes
 * a profile and a south-facing window slot. It then varies one input at a time against that
 * baseline, so a failing assertion points at a single factor.
 */
package de.bellarix.pflanzenmanager

import de.bellarix.pflanzenmanager.domain.models.Orientation
import de.bellarix.pflanzenmanager.domain.models.PlantInstance
import de.bellarix.pflanzenmanager.domain.models.PlantProfile
import de.bellarix.pflanzenmanager.domain.models.PotSize
import de.bellarix.pflanzenmanager.domain.models.RoomSlot
import de.bellarix.pflanzenmanager.domain.models.Season
import de.bellarix.pflanzenmanager.domain.models.Substrate
import de.bellarix.pflanzenmanager.domain.models.currentSeason
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

/** The rules the dashboard and the watering check rest on. */
class DomainRulesTest {
    private val fern = PlantProfile("farn", "Farn", 0.18f, 2, 5)
    /**
     * In summer this slot scores the full 10, the top value the other light checks compare
     * against.
     */
    private val window = RoomSlot(name = "Fenster", orientation = Orientation.S, distanceM = 0f)
    /**
     * The defaults describe a fully watered medium pot of soil in the window, so each call changes
     * only the factor under test.
     */
    private fun plant(moisture: Float = 1f, pot: PotSize = PotSize.MEDIUM, sub: Substrate = Substrate.SOIL,
                      profile: PlantProfile = fern, slot: RoomSlot? = window) =
        PlantInstance(profile = profile, slot = slot, potSize = pot, substrate = sub, moisture = moisture)

    @Test fun seasonsFollowTheMonths() {
        // Takes the 15th of every month of one year and groups the month numbers by the season
        // returned. groupBy keeps the order it meets them in, so winter reads 1, 2, 12.
        val bySeason = (1..12).groupBy({ currentSeason(LocalDate.of(2026, it, 15)) }, { it })
        assertEquals(listOf(3, 4, 5), bySeason[Season.FRUEHLING])
        assertEquals(listOf(6, 7, 8), bySeason[Season.SOMMER])
        assertEquals(listOf(9, 10, 11), bySeason[Season.HERBST])
        assertEquals(listOf(1, 2, 12), bySeason[Season.WINTER])
    }

    @Test fun lightScoreFollowsOrientationDistanceObstructionAndSeason() {
        assertEquals(10f, window.lightScore(Season.SOMMER), 0.001f)
        val east = window.copy(orientation = Orientation.O).lightScore(Season.SOMMER)
        val west = window.copy(orientation = Orientation.W).lightScore(Season.SOMMER)
        val north = window.copy(orientation = Orientation.N).lightScore(Season.SOMMER)
        assertEquals(east, west, 0.001f)
        assertTrue(north < east && east < 10f && north > 0f)
        // South-south-east must beat plain east, which in turn lies strictly between north and the
        // full south score.
        assertTrue(window.copy(orientation = Orientation.SSO).lightScore(Season.SOMMER) > east)
        // Two metres from the window halves the score from 10 to 5. Obstruction acts as a
        // percentage: 25 leaves 7.5 and 100 leaves 0.
        assertEquals(5f, window.copy(distanceM = 2f).lightScore(Season.SOMMER), 0.001f)
        assertEquals(7.5f, window.copy(obstruction = 25f).lightScore(Season.SOMMER), 0.001f)
        assertEquals(0f, window.copy(obstruction = 100f).lightScore(Season.SOMMER), 0.001f)
        val seasons = listOf(Season.SOMMER, Season.FRUEHLING, Season.HERBST, Season.WINTER).map { window.lightScore(it) }
        // Summer, spring, autumn and winter must give non-increasing scores, and winter must be
        // strictly below summer.
        assertEquals(seasons.sortedDescending(), seasons)
        assertTrue(seasons.last() < seasons.first())
    }

    @Test fun thirstyAtOrBelowTwentyPercent() {
        assertTrue(plant(0.2f).needsWater())
        assertTrue(plant(0f).needsWater())
        assertFalse(plant(0.21f).needsWater())
        // At exactly 0.2 the plant is already due, so no days remain.
        assertEquals(0, plant(0.2f).daysUntilWater(20f, Season.SOMMER, 1f))
    }

    @Test fun evaporationGrowsWithHeatLightSmallPotsAndGranule() {
        val base = plant().dailyEvaporation(20f, Season.FRUEHLING, 1f)
        assertTrue(plant().dailyEvaporation(30f, Season.FRUEHLING, 1f) > base)
        assertTrue(plant().dailyEvaporation(20f, Season.SOMMER, 1f) > base)
        assertTrue(plant().dailyEvaporation(20f, Season.WINTER, 1f) < base)
        assertTrue(plant().dailyEvaporation(20f, Season.FRUEHLING, 0.55f) < base)
        // A small pot and a granule substrate each raise the daily loss by exactly 30 percent over
        // the medium soil baseline.
        assertEquals(base * 1.3f, plant(pot = PotSize.SMALL).dailyEvaporation(20f, Season.FRUEHLING, 1f), 0.0001f)
        assertEquals(base * 1.3f, plant(sub = Substrate.GRANULE).dailyEvaporation(20f, Season.FRUEHLING, 1f), 0.0001f)
        assertTrue(plant(pot = PotSize.LARGE).dailyEvaporation(20f, Season.FRUEHLING, 1f) < base)
        // A plant without a slot must still lose some moisture each day.
        assertTrue(plant(slot = null).dailyEvaporation(20f, Season.FRUEHLING, 1f) > 0f)
    }

    @Test fun daysUntilWaterCountsWholeDaysOrNoForecast() {
        val p = plant(0.8f)
        val perDay = p.dailyEvaporation(20f, Season.SOMMER, 1f)
        // Days are the moisture above the 0.2 threshold divided by the daily loss, cut to a whole
        // number. With a loss of 0.07 a day, 0.6 / 0.07 is 8.57, which gives 8.
        assertEquals(((0.8f - 0.2f) / perDay).toInt(), p.daysUntilWater(20f, Season.SOMMER, 1f))
        val dry = PlantProfile("kaktus", "Kaktus", 0f, 8, 10)
        // 99 stands for no forecast. It comes back both when the profile's third argument is 0 and
        // when the loss is so slow that the count would be very large.
        assertEquals(99, plant(0.8f, profile = dry).daysUntilWater(20f, Season.SOMMER, 1f))
        val slow = PlantProfile("slow", "Langsam", 0.001f, 8, 10)
        assertEquals(99, plant(1f, profile = slow).daysUntilWater(20f, Season.WINTER, 0.55f))
    }
}
