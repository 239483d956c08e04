/*
 * Source of device locations as a Flow; DefaultLocationClient supplies them from the fused
 * provider.
 */
package com.example.winca.service

import android.location.Location
import kotlinx.coroutines.flow.Flow

interface LocationClient {
    fun onLocationUpdate(): Flow<Location>
}
