/*
 * LocationClient that turns fused-provider callbacks into a cold Flow. Each collection registers
 * its own high-accuracy request and callback, and cancelling that collection removes the callback
 * again.
 */
package com.example.winca.service

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Fixes from the fused location provider, asked for while the flow is collected.
 */
class DefaultLocationClient(
    context: Context,
    private val client: FusedLocationProviderClient
) : LocationClient {

    /**
     * The lint check is silenced, so the caller must ensure location permission is granted before
     * collecting.
     */
    @SuppressLint("MissingPermission")
    override fun onLocationUpdate(): Flow<Location> = callbackFlow {
        // Asks for a location about every 1000 ms at high accuracy.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L).build()
        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Only the newest location of each batch is sent; trySend drops it rather than
                // block the callback if the channel cannot take it.
                result.lastLocation?.let { trySend(it) }
            }
        }
        client.requestLocationUpdates(request, callback, Looper.getMainLooper())
        // Keeps the flow open until the collector cancels, then unregisters the callback so
        // updates stop.
        awaitClose { client.removeLocationUpdates(callback) }
    }
}
