/*
 * Tracks the device location in a foreground service and sends each fix either live over a socket
 * or into a local database queue, which is later uploaded over HTTP. onCreate builds the location
 * client and connects the socket. ACTION_START launches two coroutines on one shared scope: a
 * 3-second polling loop that uploads queued rows or reconnects the socket, and a flow collector
 * that handles each new fix. Both coroutines use socketManager and locationDataDAO, and the same
 * check of socket and network decides which path a fix takes. ACTION_STOP and onDestroy both
 * disconnect the socket, and onDestroy also cancels the scope, which ends both coroutines.
 */
package com.example.winca.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.example.winca.R
import com.example.winca.data.VehicleRepository
import com.example.winca.data.dao.LocationDataDAO
import com.example.winca.data.entity.Location
import com.example.winca.data.entity.LocationData
import com.example.winca.data.entity.LocationDataRequest
import com.example.winca.data.socket.SocketManager
import com.example.winca.ultils.SharedPreferencesManager
import com.example.winca.ultils.isNetworkAvailable
import com.google.android.gms.location.LocationServices
import dagger.hilt.android.AndroidEntryPoint
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.json.JSONObject

@AndroidEntryPoint
class LocationService : Hilt_LocationService() {

    companion object {
        const val ACTION_START = "ACTION_START"
        const val ACTION_STOP = "ACTION_STOP"
    }

    @Inject
    lateinit var locationDataDAO: LocationDataDAO

    @Inject
    lateinit var socketManager: SocketManager

    @Inject
    lateinit var vehicleRepository: VehicleRepository

    private lateinit var locationClient: LocationClient

    /**
     * SupervisorJob keeps a failure in one child coroutine from cancelling the other.
     * Dispatchers.IO suits the blocking DAO and network calls.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        locationClient = DefaultLocationClient(
            applicationContext,
            LocationServices.getFusedLocationProviderClient(applicationContext)
        )
        // Kết nối socket
        socketManager.socketConnect()

    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when(intent?.action) {
            ACTION_START -> {
                // A missing device or vehicle id in preferences is passed on as an empty string
                // rather than null.
                start(SharedPreferencesManager.deviceId ?: "", SharedPreferencesManager.vehicleId ?: "")
            }
            ACTION_STOP -> stop()
        }
        return super.onStartCommand(intent, flags, startId)
    }
    private fun stop() {
        socketManager.socketDisconnect()
        // STOP_FOREGROUND_DETACH ends the foreground state but leaves the notification on screen.
        stopForeground(STOP_FOREGROUND_DETACH)
        stopSelf()
    }

    private fun start(deviceId: String, vehicleId: String) {
        // The builder is kept and changed in place, so every fix updates this same notification on
        // the "location" channel.
        var notification = NotificationCompat.Builder(this, "location")
            .setContentTitle("Dịch vụ GPS")
            .setContentText("Vị trí: null")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Drains the offline queue. Each pass reads every stored row, maps it to a Location with
        // string coordinates, and uploads the batch with the device id.
        coroutineScope.launch {
            while (true) {
                val socketConnected = socketManager.mSocket.connected()
                val networkConnected = isNetworkAvailable(applicationContext)

                if (socketConnected && networkConnected) {
                    // đẩy data ở locationDataList lên API và xóa sau khi thành công
                    val locationDataList = locationDataDAO.getAllLocations()
                    Log.d("WINCA_LOG", "locationDataList db : $locationDataList ")
                    if (locationDataList.isNotEmpty()) {
                        val locationList: List<Location> = locationDataList.map { locationData ->
                            Location(
                                lat = locationData.lat.toString(),
                                lng = locationData.lng.toString(),
                                sendTime = locationData.sendTime
                            )
                        }
                        // An IOException yields a null response, so no rows are deleted and the
                        // batch is retried after the next 3-second delay.
                        val response = try {
                            vehicleRepository.saveLocationData(LocationDataRequest(data = locationList, deviceId = deviceId))
                        } catch (e: IOException) {
                            e.printStackTrace()
                            null
                        }

                        // Only HTTP 200 clears the rows. Any other code leaves them queued for the
                        // next pass.
                        if (response?.code() == 200) {
                            // Deletes only the rows read above; a fix inserted meanwhile stays for
                            // the next pass.
                            locationDataList.forEach { locationDataDAO.deleteLocation(it.sendTime) }
                        }
                    }
                } else {
                    // Nếu socket không kết nối được nhưng có internet, kết nối lại socket
                    if (networkConnected) {
                        // Runs only when the network is up but the socket is not. With no network,
                        // this pass does nothing but wait.
                        socketManager.socketConnect()

                    }
                }

                delay(3000) // Kiểm tra định kỳ
            }
        }



        // An exception from the location flow is printed and the flow then completes, so no
        // further fixes are handled.
        locationClient
            .onLocationUpdate()
            .catch { e -> e.printStackTrace() }
            .onEach { location ->
                Log.d("WINCA_LOG", "Vị trí: ($location) - ${Calendar.getInstance().time}")
                // Gives a timestamp with milliseconds and a zone offset, written as Z for UTC.
                // deleteLocation uses this sendTime string to remove rows.
                val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
                val currentDate = formatter.format(Calendar.getInstance().time)
                // Connectivity is checked again for each fix. If either check fails, the fix is
                // stored so the polling loop can upload it later.
                if (socketManager.mSocket.connected() && isNetworkAvailable(applicationContext)) {
                    // Gửi dữ liệu lên socket
                    emitLocation(location.latitude, location.longitude, deviceId, vehicleId, currentDate)
                } else {
                    // lưu dữ liệu vào locationDataList
                    locationDataDAO.insertLocation(LocationData(sendTime =  currentDate, lat = location.latitude, lng = location.longitude, deviceId =  deviceId, vehicleId =  vehicleId))
                }

                // update trên notification
                notification.setContentText("Vị trí: ($location) - ${Calendar.getInstance().time}")
                // Uses id 1, the same as startForeground, so each update replaces the foreground
                // notification.
                notificationManager.notify(1, notification.build())
            }
            .launchIn(coroutineScope)

        // Called after both coroutines are launched, with the notification still showing "Vị trí:
        // null".
        startForeground(1, notification.build())
    }



    override fun onDestroy() {
        super.onDestroy()
        socketManager.socketDisconnect()
        coroutineScope.cancel()
    }

    /**
     * Each call sends the vehicle id on "vehicle_connect" and then the payload on "vehicle_emit".
     * The coordinates are sent as strings, the same as in the HTTP upload.
     */
    private fun emitLocation(lat: Double, lng: Double, deviceId: String, vehicleId: String, sendTime: String) {
        val locationData = JSONObject().apply {
            put("lat", lat.toString())
            put("lng", lng.toString())
            put("deviceId", deviceId)
            put("sendTime", sendTime)
        }

        socketManager.mSocket.emit("vehicle_connect", vehicleId)
        socketManager.mSocket.emit("vehicle_emit", locationData)
    }
}
