/*
 * Wraps a list of places that may be null rather than just empty.
 */
package de.bellarix.pflanzenmanager.data.repository

/**
 * Check results for null before iterating, since the type allows it.
 */
data class GeoResult(val results: List<GeoPlace>?)
