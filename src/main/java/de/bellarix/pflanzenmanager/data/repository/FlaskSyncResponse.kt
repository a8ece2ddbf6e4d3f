/*
 * Groups slots, plants, weather and location into one combined sync payload.
 */
package de.bellarix.pflanzenmanager.data.repository

data class FlaskSyncResponse(
    val slots: List<FlaskSlotDto>,
    val plants: List<FlaskPlantDto>,
    val weather: FlaskWeatherDto,
    val location: FlaskLocationDto
)
