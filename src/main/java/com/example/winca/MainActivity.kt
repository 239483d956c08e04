package com.example.winca

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.winca.service.LocationService
import com.example.winca.ui.theme.WincarTheme
import com.example.winca.ultils.SharedPreferencesManager
import com.example.winca.ultils.hasLocationPermission
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            WincarTheme {
                val navController: NavHostController = rememberNavController()
                Scaffold(modifier = Modifier.Companion.fillMaxSize()) { paddingValues ->
                    NavHost(
                        navController = navController,
                        startDestination = "/main",
                    ) {
                        composable("/main") {
                            // A constant key makes the permission request run once per entry into
                            // this destination, not on every recomposition.
                            LaunchedEffect(key1 = null) {
                                ActivityCompat.requestPermissions(
                                    this@MainActivity,
                                    arrayOf(
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                    ),
                                    1
                                )
                            }

                            MainScreen(
                                Modifier.padding(paddingValues),
                            )
                        }
                    }
                }
            }
        }

        // Creating a channel with an existing id is a no-op, so repeating this on every launch is
        // harmless.
        val channel =
            NotificationChannel("location", "Location", NotificationManager.IMPORTANCE_HIGH)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        val deviceId = SharedPreferencesManager.getDeviceId()
        val vehicleId = SharedPreferencesManager.getVehicleId()
        // Without both a device id and a vehicle id the tracking service is not started and the
        // task stays open.
        if (deviceId.isNullOrBlank() || vehicleId.isNullOrBlank()) return
        // The service starts only when location permission is already granted; on a first launch
        // the request below has not been answered yet, so nothing starts until a later launch.
        if (!isServiceRunning(this, LocationService::class.java) && hasLocationPermission(this)) {
            Log.d("WINCA_LOG" , "onCreate: start service")
            Intent(this@MainActivity, LocationService::class.java).apply {
                action = "ACTION_START"
                startService(this)
            }
            // Close the task shortly after the tracking service has been started
            lifecycleScope.launch {
                delay(1000L)
                finishAndRemoveTask()
            }
        }
    }
}
