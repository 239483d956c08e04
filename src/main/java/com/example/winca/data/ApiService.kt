/*
 * Declares the Retrofit HTTP calls for the vehicle backend. Both calls return the raw Response, so
 * callers judge success by the status code.
 */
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
     * The device id is sent as a query parameter.
     */
    @GET("vehicle/isVehicleConnected")
    suspend fun isVehicleConnected(@Query("deviceId") deviceId: String): Response<Any>

}
