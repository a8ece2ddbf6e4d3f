package de.bellarix.pflanzenmanager.domain.models

import java.time.LocalDate

/** One plant in the home; moisture runs from 0 (dry) to 1 (just watered). */
data class PlantInstance(
    val id: Long = 0,
    val serverId: String? = null,
    val profile: PlantProfile,
    val slot: RoomSlot?,
    val potSize: PotSize,
    val substrate: Substrate,
    val moisture: Float = 1f,
    val lastWatered: String = LocalDate.now().toString(),
    val intervalAdjustment: Float = 1f,
    val photoPath: String? = null,
    val wikiThumb: String? = null
) {
    /**
     * Share of moisture lost per day: the profile's waterNeed, scaled by pot and substrate, by
     * 3 % per degree above or below 20 °C, by the season and by the light the plant gets (slot
     * score times cloudFactor, 1.0 for a clear sky; a plant without slot counts as score 5).
     */
    fun dailyEvaporation(temp: Float, season: Season, cloudFactor: Float): Float {
        val heat = (1f + (temp - 20f) * 0.03f).coerceAtLeast(0.3f)
        val light = 0.7f + 0.06f * (slot?.lightScore(season) ?: 5f) * cloudFactor
        return profile.waterNeed * potSize.factor * substrate.factor * heat * season.evaporation *
            light / intervalAdjustment
    }

    fun needsWater(): Boolean = moisture <= THIRSTY

    /** Whole days until moisture reaches the thirsty mark; 99 means no forecast. */
    fun daysUntilWater(temp: Float, season: Season, cloudFactor: Float): Int {
        if (needsWater()) return 0
        val perDay = dailyEvaporation(temp, season, cloudFactor)
        if (perDay <= 0f) return 99
        return ((moisture - THIRSTY) / perDay).toInt().coerceAtMost(99)
    }

    companion object {
        const val THIRSTY = 0.2f
    }
}
