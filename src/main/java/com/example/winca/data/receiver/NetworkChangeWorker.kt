/*
 * WorkManager worker that registers a default-network callback and returns success at once, before
 * any callback has run. On each network gain the callback starts LocationService with ACTION_START
 * unless it already appears among running services. Unlike NetworkChangeReceiver, the callback
 * does not unregister itself, so it keeps firing after the work ends and each run adds another
 * one.
 */
package com.example.winca.data.receiver

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.example.winca.service.LocationService

class NetworkChangeWorker (val appContext : Context,workerParams: WorkerParameters):Worker(appContext,workerParams){
    private val TAG = "NetworkChangeWorker"
    override fun doWork(): Result {
        val connectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerDefaultNetworkCallback(object :
            ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.d(TAG, "network Available: ")
                val activityManager =
                    appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                var isServiceRunning = false
                // Same class-name check as in NetworkChangeReceiver; a match does not stop the
                // loop.
                for (service in activityManager.getRunningServices(Integer.MAX_VALUE)) {
                    if (LocationService::class.java.name == service.service.className) {
                        isServiceRunning = true
                        Log.d(TAG, "LocationService is running")
                    }
                }
                if (!isServiceRunning) {
                    val serviceIntent = Intent(appContext, LocationService::class.java)
                    serviceIntent.action = LocationService.ACTION_START
                    appContext.startService(serviceIntent)
                }
            }

            override fun onLost(network: Network) {
                Log.d(TAG, "network onLost: ")

            }
        })
        // Success does not depend on any network becoming available.
        return Result.success()
    }

}
