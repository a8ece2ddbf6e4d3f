/*
 * Holds one slot record: identifiers, orientation text and two float measurements.
 */
package de.bellarix.pflanzenmanager.data.repository

data class FlaskSlotDto(
    val id: String,
    val name: String,
    val orientation: String,
    val distance_m: Float,
    val obstruction: Float
)
