package com.example.winca.data

import com.example.winca.data.entity.LocationDataRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @Headers("Content-Type: application/json")
    @POST("vehicle/doSaveLocation")
    suspend fun doSaveLocation(@Body locationDataRequest: LocationDataRequest): Response<Any>

    /**
     * The server parameter is named deviceId. Callers pass the device id string, whatever the
     * Kotlin name says.
     */
    @GET("vehicle/isVehicleConnected")
    suspend fun isVehicleConnected(@Query("deviceId") vehicleId: String): Response<Any>

}
