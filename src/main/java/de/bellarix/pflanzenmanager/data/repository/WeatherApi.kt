package de.bellarix.pflanzenmanager.data.repository

import retrofit2.http.GET
import retrofit2.http.Query

/** Open-Meteo forecast: only the current temperature and cloud cover are asked for. */
interface WeatherApi {
    @GET("v1/forecast?current=temperature_2m,cloud_cover")
    suspend fun current(@Query("latitude") lat: Double, @Query("longitude") lon: Double): OpenMeteoResponse
}
