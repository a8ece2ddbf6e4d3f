package de.bellarix.pflanzenmanager.domain.models

/**
 * waterNeed is the share of moisture (0..1) lost per day under plain conditions; the light range
 * lightMin..lightMax is on the 0–10 scale of RoomSlot.lightScore.
 */
data class PlantProfile(
    val key: String,
    val name: String,
    val waterNeed: Float,
    val lightMin: Int, val lightMax: Int,
    val isCustom: Boolean = false
)
