package com.example.winca

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.NetworkType
import androidx.work.WorkManager
import com.example.winca.data.receiver.NetworkChangeWorker
import com.example.winca.ultils.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App = ApplicationProvider.getApplicationContext()

    @Before
    fun startServer() = StubServer.start()

    @Test
    fun launchBuildsTheAppAndShowsThePairingScreen() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("Ghép nối xe với thiết bị của bạn").assertIsDisplayed()
            compose.onNodeWithText("Bước 2: Chọn xe trong danh sách xe để bắt đầu ghép nối").assertIsDisplayed()
            val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            assertNotNull(notificationManager.getNotificationChannel("location"))
            scenario.onActivity {
                val requested = shadowOf(it).lastRequestedPermission.requestedPermissions
                assertTrue(requested.contains(Manifest.permission.ACCESS_FINE_LOCATION))
            }
            val work = WorkManager.getInstance(app).getWorkInfosByTag(NetworkChangeWorker::class.java.name).get()
            assertEquals(NetworkType.CONNECTED, work.single().constraints.requiredNetworkType)
        }
    }

    @Test
    fun firstLaunchStoresADeviceIdThatTheSecondLaunchShowsAgain() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Ghép nối xe với thiết bị của bạn").assertIsDisplayed()
        }
        val deviceId = SharedPreferencesManager.deviceId!!
        assertTrue(deviceId.startsWith(java.time.LocalDate.now().year.toString()))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Ghép nối xe với thiết bị của bạn").assertIsDisplayed()
            // The view model registers the id that it shows as the QR code with the server.
            compose.waitUntil(5000) { registrations().count { it == deviceId } == 2 }
        }
        assertEquals(deviceId, SharedPreferencesManager.deviceId)
    }

    private fun registrations(): List<String> {
        val events = StubServer.received().getJSONArray("events")
        return (0 until events.length()).map { events.getJSONObject(it) }
            .filter { it.getString("event") == "device_connect" }.map { it.getString("data") }
    }
}
