/*
 * Robolectric tests of the launch flow against the node stub server. They cover which screen
 * MainActivity shows for each combination of stored device and vehicle ids, and registration of
 * the device id over the socket. They also cover pairing through the server's QR report, the
 * disconnect confirmation and starting LocationService. Tests that need no server stop it
 * themselves.
 */
package com.example.winca

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.NetworkType
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.example.winca.data.receiver.NetworkChangeWorker
import com.example.winca.service.LocationService
import com.example.winca.ultils.SharedPreferencesManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * App instance that Robolectric creates for each test; it is used for WorkManager, system
     * services and shadows.
     */
    private val app: App = ApplicationProvider.getApplicationContext()

    /**
     * start also posts debug/reset each time, even when the server is already running from another
     * test.
     */
    @Before
    fun startServer() = StubServer.start()

    @Test
    fun launchBuildsTheAppAndShowsThePairingScreen() {
        // WorkManager outlives Robolectric's per-test application: start it afresh for this one.
        WorkManagerImpl.setDelegate(null)
        val workManager = WorkManager.getInstance(app)
        // Work already enqueued is noted by id, so the check below sees only what this onCreate
        // adds.
        val before = workManager.getWorkInfosByTag(NetworkChangeWorker::class.java.name).get().map { it.id }
        // Calling onCreate again on the running App is what enqueues the NetworkChangeWorker work
        // under test.
        app.onCreate()
        val work = workManager.getWorkInfosByTag(NetworkChangeWorker::class.java.name).get().filter { it.id !in before }
        // single() fails unless exactly one new request with that tag was enqueued, and that
        // request must wait for a connected network.
        assertEquals(NetworkType.CONNECTED, work.single().constraints.requiredNetworkType)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText(TITLE).assertIsDisplayed()
            compose.onNodeWithText("Bước 2: Chọn xe trong danh sách xe để bắt đầu ghép nối").assertIsDisplayed()
            val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The location notification channel must exist by the time the activity is up.
            assertNotNull(notificationManager.getNotificationChannel("location"))
            scenario.onActivity {
                // Robolectric records the permissions the activity asked for, and fine location
                // must be among them.
                val requested = shadowOf(it).lastRequestedPermission.requestedPermissions
                assertTrue(requested.contains(Manifest.permission.ACCESS_FINE_LOCATION))
            }
        }
    }

    @Test
    fun firstLaunchStoresADeviceIdThatTheSecondLaunchShowsAgain() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText(TITLE).assertIsDisplayed()
        }
        val deviceId = SharedPreferencesManager.deviceId!!
        // The new id is expected to begin with the current year.
        assertTrue(deviceId.startsWith(java.time.LocalDate.now().year.toString()))
        // Calling start again posts debug/reset before the second launch, so the registration
        // found below comes from that launch.
        StubServer.start()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText(TITLE).assertIsDisplayed()
            // The view model registers the id that it shows as the QR code with the server.
            compose.waitUntil(5000) { registrations().contains(deviceId) }
        }
        // The second launch must reuse the stored id rather than create a new one.
        assertEquals(deviceId, SharedPreferencesManager.deviceId)
    }

    @Test
    fun connectionCheckAsksTheServerWhenNoVehicleIdIsStored() {
        // No vehicle id is stored locally, so only asking the server can reveal this pairing.
        StubServer.pair("DEV-PAIRED", "CAR-1")
        SharedPreferencesManager.deviceId = "DEV-PAIRED"
        ActivityScenario.launch(MainActivity::class.java).use {
            // waitUntil polls for up to 5000 ms until the disconnect button appears.
            compose.waitUntil(5000) { compose.onAllNodes(hasText(DISCONNECT)).fetchSemanticsNodes().isNotEmpty() }
        }
        // An id the server has not paired must leave the pairing screen up.
        SharedPreferencesManager.deviceId = "DEV-UNPAIRED"
        ActivityScenario.launch(MainActivity::class.java).use { assertPairingScreenStays() }
        // With the server stopped, the connection check gets no answer and the pairing screen must
        // still stay.
        StubServer.stop()
        ActivityScenario.launch(MainActivity::class.java).use { assertPairingScreenStays() }
    }

    @Test
    fun bothIdsStoredShowTheConnectedScreenWithoutTheServer() {
        // Stopping the server shows that the connected screen comes from the stored ids alone.
        StubServer.stop()
        SharedPreferencesManager.deviceId = "DEV-1"
        SharedPreferencesManager.vehicleId = "CAR-1"
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText(DISCONNECT).assertIsDisplayed()
            // The connected screen must show a node with the Image role.
            compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image)).assertIsDisplayed()
            // Showing the connected screen also starts LocationService with ACTION_START.
            val started = shadowOf(app).nextStartedService
            assertEquals(LocationService::class.java.name, started.component!!.className)
            assertEquals(LocationService.ACTION_START, started.action)
        }
    }

    @Test
    fun qrPairingReportFromTheServerStoresTheVehicleAndConnects() {
        SharedPreferencesManager.deviceId = "DEV-QR"
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText(TITLE).assertIsDisplayed()
            // Waiting for the registration first gives the report below a socket to reach; pair
            // returns how many sockets got it.
            compose.waitUntil(5000) { registrations().contains("DEV-QR") }
            assertTrue(StubServer.pair("DEV-QR", "CAR-QR") > 0)
            compose.waitUntil(5000) { compose.onAllNodes(hasText(DISCONNECT)).fetchSemanticsNodes().isNotEmpty() }
        }
        // The vehicle id from the report must be persisted.
        assertEquals("CAR-QR", SharedPreferencesManager.vehicleId)
    }

    @Test
    fun disconnectAsksFirstAndOnlyConfirmGivesThePairingScreenBack() {
        SharedPreferencesManager.deviceId = "DEV-1"
        SharedPreferencesManager.vehicleId = "CAR-1"
        ActivityScenario.launch(MainActivity::class.java).use {
            // The first press only opens the confirmation dialog, and cancelling it must keep the
            // connected screen.
            compose.onNodeWithText(DISCONNECT).performClick()
            compose.onNodeWithText("Xác nhận ngắt kết nối").assertIsDisplayed()
            compose.onNodeWithText("Hủy").performClick()
            compose.onNodeWithText("Xác nhận ngắt kết nối").assertDoesNotExist()
            // The second time the confirm button is pressed, and the pairing screen must come
            // back.
            compose.onNodeWithText(DISCONNECT).performClick()
            compose.onNodeWithText("Đồng ý").performClick()
            compose.onNodeWithText(TITLE).assertIsDisplayed()
            compose.onNodeWithText(DISCONNECT).assertDoesNotExist()
        }
    }

    @Test
    fun launchWithBothIdsAndPermissionStartsTrackingAndCloses() {
        // With permission granted, only the missing vehicle id decides whether tracking starts and
        // the activity closes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        SharedPreferencesManager.deviceId = "DEV-1"
        Robolectric.buildActivity(MainActivity::class.java).setup().use { withoutVehicle ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
            assertFalse(withoutVehicle.get().isFinishing)
        }
        SharedPreferencesManager.vehicleId = "CAR-1"
        // Clears services recorded by earlier launches, so the next check sees only this launch's
        // start.
        shadowOf(app).clearStartedServices()
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            assertEquals(LocationService.ACTION_START, shadowOf(app).nextStartedService.action)
            assertFalse(controller.get().isFinishing)
            // The activity may finish only after looper time advances; 1100 ms is enough for the
            // delayed close to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
            assertTrue(controller.get().isFinishing)
        }
    }

    private fun assertPairingScreenStays() {
        compose.onNodeWithText(TITLE).assertIsDisplayed()
        // Real time passes here, not looper time, so a late server reply would have had time to
        // switch screens.
        Thread.sleep(1500)
        compose.onNodeWithText(TITLE).assertIsDisplayed()
        compose.onNodeWithText(DISCONNECT).assertDoesNotExist()
    }

    private fun registrations(): List<String> {
        // The stub's record holds an events array; only device_connect entries are kept, and their
        // data is the registered device id.
        val events = StubServer.received().getJSONArray("events")
        return (0 until events.length()).map { events.getJSONObject(it) }
            .filter { it.getString("event") == "device_connect" }.map { it.getString("data") }
    }

    companion object {
        /**
         * Expected on-screen texts: the pairing-screen title and the disconnect button label.
         */
        const val TITLE = "Ghép nối xe với thiết bị của bạn"
        const val DISCONNECT = "Ngắt kết nối"
    }
}
