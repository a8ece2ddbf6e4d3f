package de.bellarix.pflanzenmanager.data.repository

import com.google.gson.annotations.SerializedName

/** aktuelles Wetter (Temperatur, Wolkenbedeckung) */
data class CurrentWeather(
    @SerializedName("temperature_2m") val temp      : Float,
    @SerializedName("cloud_cover")    val cloudCover: Int
)
