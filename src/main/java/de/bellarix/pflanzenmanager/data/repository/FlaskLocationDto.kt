/*
 * Location from the Flask server: Double coordinates plus a name.
 */
package de.bellarix.pflanzenmanager.data.repository

data class FlaskLocationDto(val lat: Double, val lon: Double, val name: String)
