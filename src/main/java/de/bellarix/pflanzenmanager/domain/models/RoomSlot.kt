package de.bellarix.pflanzenmanager.domain.models

import kotlin.math.PI
import kotlin.math.cos

/**
 * A place in a room: the window's orientation, the distance to it in metres and the share of the
 * window that is blocked, in percent.
 */
data class RoomSlot(
    val id: Long = 0,
    val serverId: String? = null,
    val name: String,
    val orientation: Orientation,
    val distanceM: Float,
    val obstruction: Float = 0f
) {
    /**
     * 0–10: a south window gives 10 at the glass in summer, a north one 2. The light halves at
     * 2 m from the window and falls with the blocked share and the season.
     */
    fun lightScore(season: Season): Float {
        val fromSouth = (orientation.degrees - 180f) * PI.toFloat() / 180f
        val window = 6f + 4f * cos(fromSouth)
        val distance = 1f / (1f + distanceM.coerceAtLeast(0f) / 2f)
        val open = 1f - obstruction.coerceIn(0f, 100f) / 100f
        return (window * distance * open * season.light).coerceIn(0f, 10f)
    }
}
