/*
 * Carries one weather reading as a float temperature and an integer cloud value.
 */
package de.bellarix.pflanzenmanager.data.repository

data class FlaskWeatherDto(val temp: Float, val cloud: Int)
