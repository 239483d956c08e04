package com.example.winca

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject

/** Runs the replacement server from stubs/ on the port of the app's server setting. */
object StubServer {
    /**
     * This must match NetworkModule.BASE_URL, since the app under test connects there.
     */
    private const val BASE = "http://127.0.0.1:3000/"

    /** Test classes run in separate class loaders, so the server is found by its port and command line. */
    fun start() {
        // A server already answering on the port is reused, even if another class loader started
        // it.
        if (!running()) {
            val started = ProcessBuilder("node", "stubs/server.js", "3000").redirectErrorStream(true).start()
            val output = started.inputStream.bufferedReader()
            // This blocks until the first output line. The stub must print "listening" first, or
            // start fails.
            check(output.readLine()?.contains("listening") == true) { "stub server did not start" }
            // Draining the rest of the output keeps the child process from blocking on a full
            // pipe.
            thread(isDaemon = true) { output.forEachLine { } }
            // The process is destroyed when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        }
        // Every start resets the server's debug state, whether the server is new or reused.
        request("POST", "debug/reset", "{}")
    }

    /**
     * Matching on the command line also finds a server from another class loader. Waiting for exit
     * frees the port before the next start; with no match, nothing happens.
     */
    fun stop() = ProcessHandle.allProcesses()
        .filter { it.info().arguments().orElse(emptyArray()).contains("stubs/server.js") }
        .forEach { it.destroy(); it.onExit().get() }

    private fun running() = try {
        request("GET", "debug/received").first == 200
    } catch (e: IOException) {
        false
    }

    /** Returns the status code and the body. */
    fun request(method: String, path: String, body: String? = null): Pair<Int, String> {
        val connection = URL(BASE + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val code = connection.responseCode
        // For statuses of 400 and above, getInputStream throws, so the body is read from the error
        // stream.
        val stream = if (code < 400) connection.inputStream else connection.errorStream
        return code to stream.bufferedReader().readText()
    }

    fun received() = JSONObject(request("GET", "debug/received").second)

    /** What the phone does after scanning the QR code; returns how many sockets got the report. */
    fun pair(deviceId: String, vehicleId: String) =
        JSONObject(request("POST", "vehicle/pair", """{"deviceId":"$deviceId","vehicleId":"$vehicleId"}""").second).getInt("delivered")
}
