package com.example.winca.data

import com.example.winca.data.entity.LocationDataRequest
import kotlinx.coroutines.flow.Flow
import retrofit2.Response

interface VehicleRepository {

    /**
     * Reports whether the server lists a vehicle for this device id.
     */
    suspend fun isVehicleConnected(deviceId: String): Flow<Boolean>

    suspend fun saveLocationData(locationDataRequest: LocationDataRequest): Response<Any>

}
