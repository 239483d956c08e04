/*
 * Runs LocationService under Robolectric, with the fused location client replaced by
 * ShadowLocationServices and StubServer recording the socket events and HTTP posts it receives.
 * Setup stores the device and vehicle ids, starts the service with ACTION_START and blocks until
 * its socket is connected. Each test then pushes locations through the captured callback and
 * checks what the server received, what the service's DAO holds and which notifications are shown.
 * waitFor drains the main looper while it polls, so work the service posts there runs on the test
 * thread.
 */
package com.example.winca.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.winca.App
import com.example.winca.StubServer
import com.example.winca.data.entity.LocationData
import com.example.winca.ultils.SharedPreferencesManager
import com.google.android.gms.location.LocationResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/**
 * Robolectric only applies shadows to classes it instruments, so the Play services location
 * package must be listed here for ShadowLocationServices to replace LocationServices.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class], instrumentedPackages = ["com.google.android.gms.location"])
class LocationServiceTest {
    private val app: App = ApplicationProvider.getApplicationContext()
    private val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val network = connectivityManager.activeNetworkInfo
    private lateinit var controller: ServiceController<LocationService>
    /**
     * This getter reads through the controller on each access, so it always returns the service
     * instance that start() built.
     */
    private val service get() = controller.get()

    @Before
    fun start() {
        // The server starts before the service, so the service's socket has something to connect
        // to when it is created.
        StubServer.start()
        // The payload and stored-row assertions below expect exactly these two ids.
        SharedPreferencesManager.deviceId = "DEV-1"
        SharedPreferencesManager.vehicleId = "CAR-1"
        // The arguments to startCommand are flags 0 and startId 1. The stop test later sends
        // startId 2 to the same service.
        controller = Robolectric.buildService(LocationService::class.java, intent(LocationService.ACTION_START))
            .create().startCommand(0, 1)
        // Every test assumes the socket is already connected, so setup waits for that.
        waitFor { service.socketManager.mSocket.connected() }
    }

    @After
    fun destroy() {
        controller.destroy()
    }

    @Test
    fun eachFixGoesLiveOverTheSocketOrIsStoredWhileTheNetworkIsDown() {
        // Because startCommand has run, the service has already called startForeground, so
        // Robolectric holds this notification.
        val foreground = shadowOf(service).lastForegroundNotification
        assertEquals("location", foreground.channelId)
        // "android.title" is the key of Notification.EXTRA_TITLE.
        assertEquals("Dịch vụ GPS", foreground.extras.getString("android.title"))

        deliver(10.5, 106.7)
        // Events are read only after the first emit arrives, so the list then holds at least
        // connect and emit.
        waitFor { events().any { it.getString("event") == "vehicle_emit" } }
        val events = events()
        val connect = events.indexOfFirst { it.getString("event") == "vehicle_connect" && it.getString("data") == "CAR-1" }
        val emit = events.indexOfFirst { it.getString("event") == "vehicle_emit" }
        // This fails if the connect event is missing (index -1) or comes after the emit, so the
        // vehicle must be joined before its first location is sent.
        assertTrue(connect in 0 until emit)
        val fix = events[emit].getJSONObject("data")
        // The coordinates are read as strings, so 10.5 must come back as "10.5" whether the
        // payload holds numbers or text.
        assertEquals(listOf("10.5", "106.7", "DEV-1"), listOf(fix.getString("lat"), fix.getString("lng"), fix.getString("deviceId")))
        assertTrue(fix.getString("sendTime").isNotEmpty())

        // With no active network, the next location must take the offline path.
        shadowOf(connectivityManager).setActiveNetworkInfo(null)
        deliver(11.0, 107.0)
        // The location is stored in the DAO with the vehicle id from setup instead of being
        // emitted.
        waitFor { stored().any { it.lat == 11.0 && it.lng == 107.0 && it.vehicleId == "CAR-1" } }
        val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification id 1 has its text ("android.text", EXTRA_TEXT) updated to show the stored
        // latitude.
        waitFor { shadowOf(notificationManager).getNotification(1).extras.getString("android.text")!!.contains("11.0") }
    }

    @Test
    fun backlogIsUploadedInOnePostAndDeletedOnlyOn200() {
        // From here on, StubServer answers saveStatus posts with status 500.
        StubServer.request("POST", "debug/saveStatus", """{"status":500}""")
        runBlocking(Dispatchers.IO) {
            // Both rows go in through the service's own DAO on the IO dispatcher, as a backlog for
            // it to upload.
            service.locationDataDAO.insertLocation(LocationData("2026-01-01T08:00:00.000+07:00", 10.0, 106.0, "DEV-1", "CAR-1"))
            service.locationDataDAO.insertLocation(LocationData("2026-01-01T08:00:01.000+07:00", 10.1, 106.1, "DEV-1", "CAR-1"))
        }
        // Each 4 s sleep gives the service time to attempt an upload. With status 500 the rows
        // must still be there.
        Thread.sleep(4000)
        assertEquals(2, stored().size)
        // Status 0 makes the post fail outright, and the rows must survive that as well.
        StubServer.request("POST", "debug/saveStatus", """{"status":0}""") // connection dropped
        Thread.sleep(4000)
        assertEquals(2, stored().size)

        StubServer.request("POST", "debug/saveStatus", """{"status":200}""")
        // The rows are deleted only once a post gets 200.
        waitFor { stored().isEmpty() }
        // received() returns the last body posted. Its "saved" array must hold both rows, so the
        // backlog went up in one request.
        val saved = StubServer.received().getJSONArray("saved")
        // The latitudes are compared as a set, so the order of the uploaded rows is not asserted.
        assertEquals(setOf("10.0", "10.1"), (0 until saved.length()).map { saved.getJSONObject(it).getString("lat") }.toSet())

        // After a manual disconnect, the socket must drop and then reconnect without the test
        // doing anything.
        service.socketManager.socketDisconnect()
        waitFor { !service.socketManager.mSocket.connected() }
        waitFor { service.socketManager.mSocket.connected() }
    }

    @Test
    fun stopDisconnectsLeavesTheForegroundAndEndsTheLocationUpdates() {
        // ACTION_STOP is sent as a new command to the running service.
        controller.withIntent(intent(LocationService.ACTION_STOP)).startCommand(0, 2)
        waitFor { !service.socketManager.mSocket.connected() }
        // The stop path must leave the foreground state and call stopSelf.
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        // The shadow clears the callback only when removeLocationUpdates is called, which the
        // service does while being destroyed.
        waitFor { ShadowLocationServices.callback == null }
    }

    private fun intent(action: String) = Intent(app, LocationService::class.java).setAction(action)

    private fun deliver(lat: Double, lng: Double) {
        // Location updates may be requested after startCommand returns, so this waits until the
        // shadow has captured the callback.
        waitFor { ShadowLocationServices.callback != null }
        val location = Location("gps").apply { latitude = lat; longitude = lng }
        // One location is delivered per result, exactly as the fused provider would call the
        // callback.
        ShadowLocationServices.callback!!.onLocationResult(LocationResult.create(listOf(location)))
    }

    /**
     * The DAO is read on the IO dispatcher and the call blocks until it returns.
     */
    private fun stored() = runBlocking(Dispatchers.IO) { service.locationDataDAO.getAllLocations() }

    private fun events(): List<JSONObject> {
        // Every socket event the server received is in the "events" array, each as an object with
        // "event" and "data".
        val events = StubServer.received().getJSONArray("events")
        return (0 until events.length()).map { events.getJSONObject(it) }
    }

    private fun waitFor(condition: () -> Boolean) {
        // Every wait shares a 10 s deadline. Once it passes, the assertion fails the test with
        // this message.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end)
            // Idling the main looper each round runs any handler posts the service made, so a
            // condition that needs them can become true.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
