package de.bellarix.pflanzenmanager.data.repository

import retrofit2.http.GET
import retrofit2.http.Query

/** Open-Meteo geocoding: places whose name matches, German names. */
interface GeoApi {
    @GET("v1/search?count=1&language=de")
    suspend fun search(@Query("name") city: String): GeoResult
}
