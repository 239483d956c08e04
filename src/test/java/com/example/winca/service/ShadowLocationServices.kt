// Stand-in for Google Play services' fused location provider and the GPS device, which are not
// here: the client that LocationServices hands out keeps the callback that DefaultLocationClient
// registers, so a test can deliver fixes to it.
package com.example.winca.service

import android.content.Context
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        /**
         * Written by whichever thread calls the client and read by the test thread.
         */
        @Volatile
        var callback: LocationCallback? = null

        /**
         * Each call returns a new proxy, but all of them share the one static callback. The second
         * argument of requestLocationUpdates is taken as the callback, and every other method is
         * ignored.
         */
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(context.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, args ->
                when (method.name) {
                    "requestLocationUpdates" -> callback = args[1] as LocationCallback
                    "removeLocationUpdates" -> callback = null
                }
                // Every method answers with an already-completed task holding null.
                Tasks.forResult<Void>(null)
            } as FusedLocationProviderClient
    }
}
