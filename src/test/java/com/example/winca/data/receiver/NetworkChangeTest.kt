/*
 * Robolectric tests that NetworkChangeWorker and the manifest-registered NetworkChangeReceiver
 * each register a network callback. That callback starts LocationService with ACTION_START when a
 * network becomes available, and starts nothing when the service is already running. Each callback
 * is found among the shadow ConnectivityManager's registered callbacks by its class name.
 */
package com.example.winca.data.receiver

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestWorkerBuilder
import com.example.winca.App
import com.example.winca.service.LocationService
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkChangeTest {
    private val app: App = ApplicationProvider.getApplicationContext()
    private val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Test
    fun workerStartsTrackingWhenANetworkComesBack() {
        val worker = TestWorkerBuilder<NetworkChangeWorker>(app, Executors.newSingleThreadExecutor()).build()
        // doWork must succeed; its effect under test is the callback it leaves registered.
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        val callback = callbackOf("NetworkChangeWorker")
        assertStartsTrackingOnlyWhenNotRunning { callback.onAvailable(connectivityManager.activeNetwork!!) }
    }

    @Test
    fun receiverRegisteredInTheManifestStartsTrackingWhenANetworkComesBack() {
        assertStartsTrackingOnlyWhenNotRunning {
            // The receiver runs, and registers its callback, only once the main looper is idled.
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
            callbackOf("NetworkChangeReceiver").onAvailable(connectivityManager.activeNetwork!!)
        }
        // Each broadcast's callback is gone once a network was available to it.
        assertTrue(shadowOf(connectivityManager).networkCallbacks.none { it.javaClass.name.contains("NetworkChangeReceiver") })
    }

    /**
     * Matches by class name, so nested callback classes declared in the owner also match; first
     * throws if none is registered.
     */
    private fun callbackOf(owner: String) = shadowOf(connectivityManager).networkCallbacks.first { it.javaClass.name.contains(owner) }

    private fun assertStartsTrackingOnlyWhenNotRunning(networkAvailable: () -> Unit) {
        networkAvailable()
        val started = shadowOf(app).nextStartedService
        assertEquals(LocationService::class.java.name, started.component!!.className)
        assertEquals(LocationService.ACTION_START, started.action)

        // Reporting the service as running through the shadow ActivityManager must make the second
        // availability start nothing.
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, LocationService::class.java) }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
        networkAvailable()
        // peek leaves the queue untouched, and null means no service was started.
        assertNull(shadowOf(app).peekNextStartedService())
    }
}
