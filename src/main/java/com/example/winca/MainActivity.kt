/*
 * Hosts the single-route Compose UI and decides when to launch LocationService. onCreate builds a
 * NavHost whose MainScreen renders from MainViewModel's uiState, asks for location permissions and
 * creates the notification channel. Then, if stored device and vehicle ids exist, it starts the
 * service and closes the task. MainScreen also starts the same service when the state reports a
 * connection, and its disconnect dialog hands back to the view model. isServiceRunning and
 * CheckPermissionScreen are standalone helpers.
 */
package com.example.winca

import android.Manifest
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.winca.service.LocationService
import com.example.winca.ui.theme.WincarTheme
import com.example.winca.ultils.SharedPreferencesManager
import com.example.winca.ultils.hasLocationPermission
import com.fenvitix.requestpermissionlib.component.RequestPermissions
import com.lightspark.composeqr.QrCodeView
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            WincarTheme {
                // Remembered so the back stack survives recomposition; only the "/main" route is
                // registered, so navigation never leaves it.
                val navController: NavHostController = rememberNavController()
                Scaffold(modifier = Modifier.fillMaxSize()) { paddingValues ->
                    NavHost(
                        navController = navController,
                        startDestination = "/main",
                    ) {
                        composable("/main") {
                            // The constant key makes the request run once when this destination
                            // enters composition, not on every recomposition; it fires again only
                            // if the route leaves and re-enters composition, for example after the
                            // activity is recreated.
                            LaunchedEffect(key1 = null) {
                                // This activity overrides no result callback, so request code 1 is
                                // never read and the outcome is only seen through later
                                // hasLocationPermission checks.
                                ActivityCompat.requestPermissions(
                                    this@MainActivity,
                                    arrayOf(
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                    ),
                                    1
                                )
                            }

                            // Scaffold padding is passed down so the edge-to-edge content is inset
                            // from the system bars.
                            MainScreen(
                                Modifier.padding(paddingValues),
                            )
                        }
                    }
                }
            }
        }

        // Runs on every onCreate; creating a channel with an id that already exists does not reset
        // it. IMPORTANCE_HIGH lets its notifications appear as heads-up alerts.
        val channel =
            NotificationChannel("location", "Location", NotificationManager.IMPORTANCE_HIGH)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        val deviceId = SharedPreferencesManager.deviceId
        val vehicleId = SharedPreferencesManager.vehicleId
        // Without both stored ids the method stops here: the UI stays open and nothing is started
        // from onCreate, though MainScreen may still start the service.
        if (deviceId.isNullOrBlank() || vehicleId.isNullOrBlank()) return
        // Prevents a second start from here while the service runs. The permission prompt from the
        // LaunchedEffect only appears after onCreate returns, so this check sees the grant state
        // from before that prompt.
        if (!isServiceRunning(this, LocationService::class.java) && hasLocationPermission(this)) {
            Log.d("WINCA_LOG" , "onCreate: start service")
            Intent(this@MainActivity, LocationService::class.java).apply {
                action = LocationService.ACTION_START
                startService(this)
            }
            // Close the task shortly after the tracking service has been started
            lifecycleScope.launch {
                // The one-second delay lets the start intent go out before finishAndRemoveTask
                // closes the activity and drops it from recents; the coroutine is cancelled if the
                // activity is destroyed first.
                delay(1000L)
                finishAndRemoveTask()
            }
        }
    }
}

/**
 * Scans ActivityManager's list of running services and matches on the fully qualified class name;
 * returns false when the list is empty or nothing matches.
 */
fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Integer.MAX_VALUE puts no upper limit on the number of entries returned.
    for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
        if (serviceClass.name == service.service.className) {
            return true
        }
    }
    return false
}

/**
 * Button-driven permission gate: a tap calls onRequestPermissionSuccess at once if location access
 * is already granted, otherwise shows the RequestPermissions flow, which repeats the check when it
 * reports success.
 */
@Composable
fun CheckPermissionScreen(onRequestPermissionSuccess : () -> Unit ) {
    // Plain remember, so the flag resets if this composable leaves composition or the activity is
    // recreated.
    var showPermission by remember { mutableStateOf(false)}
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Button(onClick = {
            if (!hasLocationPermission(context)) {
                showPermission = true
            }else{
                onRequestPermissionSuccess()
            }
        }) { Text("Cấp quyền vị trí") }
    }

    if( showPermission ) {
        // This unbraced if guards only the RequestPermissions call; if permission already exists
        // while showPermission is true, nothing is rendered and the flag stays true until the next
        // tap.
        if (!hasLocationPermission(context))

            RequestPermissions(
                requiredPermissions = listOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                                                ),
                deniedContent = {},
                onAllGranted = {
                    showPermission = false
                    if (hasLocationPermission(context)) {
                        // Permissions are granted
                      onRequestPermissionSuccess()
                    } else {

                        // deniedContent renders nothing on a denial, so this toast is the only
                        // message and appears only when the library reports success but
                        // hasLocationPermission still returns false.
                        Toast.makeText(
                            context,
                            "Cấp quyền truy cập vị trí để sử dụng ứng dụng",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                },
            )
    }
}


@Composable
fun MainScreen(
    modifier: Modifier = Modifier,
    viewModel: MainViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // screen keeps the last value while in the background.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // Declared outside the when so the flag persists across recompositions; only the dialog's
    // buttons or dismissal clear it.
    var showDialog by remember { mutableStateOf(false) }
    when (val state = uiState.value) {
        is MainUiState.SUCCESS -> {
            // Either flag alone is enough to show the connected view; for example SUCCESS("abc",
            // isVehicleConnected = false, isQrConnected = true) goes to the else branch.
            if (!state.isQrConnected && !state.isVehicleConnected) {
                Row(
                    modifier = modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The rounded background is drawn before padding, so the 16 dp inset lies
                    // inside the grey card; as the only weighted child in the Row, the card takes
                    // the width left after the 32 dp spacer and the 300 dp QR view.
                    Column(
                        modifier = Modifier
                            .background(color = Color(0xFFCFCFCF).copy(alpha = 0.4f), shape = RoundedCornerShape(8.dp))
                           .clip(RoundedCornerShape(8.dp))  // Đảm bảo các góc được bo tròn

                            .padding(16.dp)
                           .weight(0.7f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "Ghép nối xe với thiết bị của bạn",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge
                        )
                        Text(
                            text = "Bước 1: Mở app Winca trên điện thoại của bạn, đăng nhập tài khoản",
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Text(
                            text = "Bước 2: Chọn xe trong danh sách xe để bắt đầu ghép nối",
                            style = MaterialTheme.typography.bodyLarge
                        )

                        Button(
                            onClick = {
                            },
                            modifier = Modifier.align(Alignment.CenterHorizontally)
                        ) {
                            Text("Ghép nối")
                        }

                    }
                    Spacer(modifier = Modifier.width(32.dp))
                    // QR Code Display
                    QrView(state.timeToQRScan, modifier = Modifier.requiredSize(300.dp))
                }

            } else {
                // Built during composition, so the start intent is sent again on every
                // recomposition of this branch, for instance when showDialog changes; it uses the
                // same ACTION_START as onCreate.
                val geoLocationIntent = Intent(LocalContext.current, LocationService::class.java).apply {
                    action = LocationService.ACTION_START
                }
                LocalContext.current.startService(geoLocationIntent)

                // Display when connected or paired
                Box(
                    modifier = modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.image_connected),
                        contentDescription = "",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Fills 70% of the column height, which places the disconnect button below
                        // the upper part of the background image.
                        Spacer(modifier = Modifier.fillMaxHeight(0.7f))
                       Button(onClick = {
                           showDialog = true
                       }) {
                           Text("Ngắt kết nối")
                        }
                    }
                }
                // Confirming hides the dialog before calling viewModel.disconnect(); dismissing or
                // cancelling only clears the flag. Whether the pairing view returns depends on the
                // next uiState the view model emits.
                if (showDialog) {
                    AlertDialog(
                        onDismissRequest = { showDialog = false },
                        title = { Text("Xác nhận ngắt kết nối") },
                        text = { Text("Bạn có chắc chắn muốn ngắt kết nối với xe?.") },
                        confirmButton = {
                            TextButton(
                                onClick = {
                                    showDialog = false
                                    viewModel.disconnect()
                                }
                            ) {
                                Text("Đồng ý")
                            }
                        },
                        dismissButton = {
                            TextButton(
                                onClick = { showDialog = false }
                            ) {
                                Text("Hủy")
                            }
                        }
                    )
                }

            }
        }

        else -> {}
    }
}

/**
 * Thin wrapper that draws the string as a QR code; MainScreen passes timeToQRScan, so that string
 * is exactly what a phone scans.
 */
@Composable
fun QrView(data: String, modifier: Modifier = Modifier) {
    QrCodeView(data =data , modifier = modifier)
}

@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    WincarTheme {
    }
}
