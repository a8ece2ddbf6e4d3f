/*
 * Declares the suspending HTTP calls to the Flask server: a full sync read, adding and deleting
 * slots and plants, and watering a plant by its id.
 */
package de.bellarix.pflanzenmanager.data.repository

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

// -----------------------------------------------------------------------
// Retrofit interface for the Flask server routes
// -----------------------------------------------------------------------
interface FlaskApi {

    /**
     * Each call suspends until the body is parsed; non-2xx replies and network failures reach the
     * caller as exceptions.
     */
    @GET("api/sync")
    suspend fun sync(): FlaskSyncResponse

    @POST("api/slots")
    suspend fun addSlot(@Body req: AddSlotRequest): FlaskIdResponse

    @DELETE("api/slots/{sid}")
    suspend fun deleteSlot(@Path("sid") sid: String): FlaskOkResponse

    @POST("api/plants")
    suspend fun addPlant(@Body req: AddPlantRequest): FlaskIdResponse

    @DELETE("api/plants/{pid}")
    suspend fun deletePlant(@Path("pid") pid: String): FlaskOkResponse

    /** Water a plant. */
    @POST("api/water/{pid}")
    suspend fun water(@Path("pid") pid: String): FlaskOkResponse
}
