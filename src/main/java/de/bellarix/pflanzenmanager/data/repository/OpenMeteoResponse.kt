/*
 * Wraps the current weather object as this response's only field.
 */
package de.bellarix.pflanzenmanager.data.repository

data class OpenMeteoResponse(val current: CurrentWeather)
