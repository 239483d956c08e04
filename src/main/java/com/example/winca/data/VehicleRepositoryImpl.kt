/*
 * Implements VehicleRepository over ApiService. The connection check wraps one HTTP call in a cold
 * flow that runs on the IO dispatcher. Saving a location just forwards the request.
 */
package com.example.winca.data

import android.util.Log
import com.example.winca.data.entity.LocationDataRequest
import java.net.ConnectException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.Response

class VehicleRepositoryImpl @Inject constructor(
    private val apiService: ApiService
) : VehicleRepository {

    override suspend fun isVehicleConnected(deviceId: String): Flow<Boolean> {
        // Emits true for a 2xx status and false for any other status.
        return flow {
            try {
                val res = apiService.isVehicleConnected(deviceId)
                if (res.isSuccessful) {
                    emit(true)
                } else {
                    emit(false)
                }
            } catch (e: ConnectException) {
                Log.e("VehicleRepositoryImpl", "Failed to connect to the server", e)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.flowOn(Dispatchers.IO)
    }

    override suspend fun saveLocationData(locationDataRequest: LocationDataRequest): Response<Any> {
        return apiService.doSaveLocation(locationDataRequest)
    }

}
