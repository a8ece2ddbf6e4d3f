package de.bellarix.pflanzenmanager.data.repository

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Build a Retrofit client pointing at the Flask API on the given IP. */
fun flaskClient(ip: String): FlaskApi = Retrofit.Builder()
    .baseUrl("http://$ip:5050/")
    .addConverterFactory(GsonConverterFactory.create())
    .client(
        OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build()
    )
    .build()
    .create(FlaskApi::class.java)
