package com.example.winca.data.receiver

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_VPN
import android.net.NetworkCapabilities.NET_CAPABILITY_TRUSTED
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.example.winca.App
import com.example.winca.service.LocationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkChangeTest {
    private val app: App = ApplicationProvider.getApplicationContext()
    private val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Test
    fun workerEnqueuedByTheAppStartsTrackingWhenANetworkComesBack() {
        // WorkManager outlives Robolectric's per-test application: start it afresh for this one.
        WorkManagerImpl.setDelegate(null)
        app.onCreate()
        val workManager = WorkManager.getInstance(app)
        // The network that WorkManager's CONNECTED constraint waits for.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        listOf(NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED, NET_CAPABILITY_NOT_RESTRICTED, NET_CAPABILITY_TRUSTED, NET_CAPABILITY_NOT_VPN)
            .forEach { shadowOf(capabilities).addCapability(it) }
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
        waitFor {
            workManager.getWorkInfosByTag(NetworkChangeWorker::class.java.name).get().any { it.state == WorkInfo.State.SUCCEEDED }
        }
        assertStartsTrackingOnlyWhenNotRunning("NetworkChangeWorker")
    }

    @Test
    fun receiverRegisteredInTheManifestStartsTrackingWhenANetworkComesBack() {
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertStartsTrackingOnlyWhenNotRunning("NetworkChangeReceiver")
    }

    private fun assertStartsTrackingOnlyWhenNotRunning(owner: String) {
        val callback = shadowOf(connectivityManager).networkCallbacks.first { it.javaClass.name.contains(owner) }
        callback.onAvailable(connectivityManager.activeNetwork!!)
        val started = shadowOf(app).nextStartedService
        assertEquals(LocationService::class.java.name, started.component!!.className)
        assertEquals(LocationService.ACTION_START, started.action)

        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, LocationService::class.java) }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
        callback.onAvailable(connectivityManager.activeNetwork!!)
        assertNull(shadowOf(app).peekNextStartedService())
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
