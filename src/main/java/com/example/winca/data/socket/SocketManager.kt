package com.example.winca.data.socket

import com.example.winca.ultils.SharedPreferencesManager
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject

/**
 * The app's one socket.io connection to the server.
 */
class SocketManager(serverUrl: String) {

    /**
     * Building the client does not connect it; nothing goes out until socketConnect.
     */
    val mSocket: Socket = IO.socket(serverUrl)

    fun socketConnect() {
        if (!mSocket.connected()) mSocket.connect()
    }

    fun socketDisconnect() {
        mSocket.disconnect()
    }

    /**
     * Registers this device id with the server (again after each reconnect) and waits for the
     * server's report that a car was paired with it by scanning the QR code; the vehicle id it
     * names is stored before the callback.
     */
    fun onConnectQR(deviceId: String, onConnected: (Boolean) -> Unit) {
        // The connect handler registers the device again after every reconnect. The direct emit
        // covers a socket that is already connected, where EVENT_CONNECT will not fire until the
        // next reconnect.
        mSocket.on(Socket.EVENT_CONNECT) { mSocket.emit("device_connect", deviceId) }
        if (mSocket.connected()) mSocket.emit("device_connect", deviceId)
        mSocket.on("qr_connected") { args ->
            val report = args[0] as JSONObject
            // Reports for other device ids are ignored. getString throws when vehicleId is
            // missing, so onConnected then never runs.
            if (report.optString("deviceId") == deviceId) {
                SharedPreferencesManager.vehicleId = report.getString("vehicleId")
                onConnected(true)
            }
        }
    }
}
