/*
 * Holds two Retrofit clients with Gson conversion, one for weather and one for geocoding, and
 * builds each one on its first access.
 */
package de.bellarix.pflanzenmanager.data.repository

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    val weather: WeatherApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("pflanzen.weatherUrl") ?: "https://api.open-meteo.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WeatherApi::class.java)
    }

    val geo: GeoApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("pflanzen.geoUrl") ?: "https://geocoding-api.open-meteo.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GeoApi::class.java)
    }


}
