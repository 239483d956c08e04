/*
 * Broadcast receiver that, on each broadcast, waits for the default network to become available
 * and then starts LocationService with ACTION_START unless ActivityManager already lists it as
 * running. The callback removes itself after its first onAvailable, so one broadcast leads to at
 * most one check.
 */
package com.example.winca.data.receiver

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import com.example.winca.service.LocationService

class NetworkChangeReceiver : BroadcastReceiver() {

    private val TAG = "NetworkChangeReceiver"
    /**
     * Each broadcast registers a default-network callback that unregisters itself once a network
     * is available.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerDefaultNetworkCallback(object :
            ConnectivityManager.NetworkCallback() {
            // Runs on the first network gain after the broadcast.
            override fun onAvailable(network: Network) {
                Log.d(TAG, "network Available: ")
                connectivityManager.unregisterNetworkCallback(this)
                val activityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                var isServiceRunning = false
                // On newer Android versions getRunningServices returns only this app's own
                // services, which is enough to find LocationService; the loop keeps going after a
                // match.
                for (service in activityManager.getRunningServices(Integer.MAX_VALUE)) {
                    if (LocationService::class.java.name == service.service.className) {
                        isServiceRunning = true
                        Log.d(TAG, "LocationService is running")
                    }
                }
                // Starts the service only when no running entry matched its class name, so a
                // running instance is not sent a second ACTION_START.
                if (!isServiceRunning) {
                    val serviceIntent = Intent(context, LocationService::class.java)
                    serviceIntent.action = LocationService.ACTION_START
                    context.startService(serviceIntent)
                }
            }

            override fun onLost(network: Network) {
                Log.d(TAG, "network onLost: ")

            }
        })
    }

}
