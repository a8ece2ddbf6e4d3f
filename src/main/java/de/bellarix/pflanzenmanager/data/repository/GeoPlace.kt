/*
 * Describes one named place with its country and latitude and longitude coordinates.
 */
package de.bellarix.pflanzenmanager.data.repository

data class GeoPlace(
    val name: String,
    val country: String,
    val latitude: Double,
    val longitude: Double
)
