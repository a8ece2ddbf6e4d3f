/*
 * Slot-add POST body; Gson uses the snake_case property names as JSON keys.
 */
package de.bellarix.pflanzenmanager.data.repository

data class AddSlotRequest(
    val name: String,
    val orientation: String,
    val distance_m: Float,
    val obstruction: Float
)
