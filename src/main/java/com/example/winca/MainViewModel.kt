/*
 * Gives this device an id, keeps it in SharedPreferencesManager, and publishes it with two
 * connection flags through uiState. The init steps run in a fixed order: getTimeQR sets a SUCCESS
 * state first, because checkConnected, awaitConnectQR and disconnect all cast the current state to
 * SUCCESS. The vehicle flag comes from a server check, or is assumed true when a vehicle id is
 * already stored. The QR flag comes from a socket callback. Clearing the view model disconnects
 * the socket.
 */
package com.example.winca

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.winca.data.VehicleRepository
import com.example.winca.data.socket.SocketManager
import com.example.winca.ultils.SharedPreferencesManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDateTime
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(
    private val vehicleRepository: VehicleRepository, private val socketManager: SocketManager
) : ViewModel() {

    /**
     * Each date and time field is appended without zero padding, so the length of this string
     * varies.
     */
    private val dateTime = "${LocalDateTime.now().year}" +
            "${LocalDateTime.now().monthValue}" +
            "${LocalDateTime.now().dayOfMonth}" +
            "${LocalDateTime.now().hour}" +
            "${LocalDateTime.now().minute}" +
            LocalDateTime.now().second

    /**
     * The epoch milliseconds appended here make the id differ between runs, but getTimeQR replaces
     * it with the stored id when one exists.
     */
    private var deviceId = dateTime + System.currentTimeMillis()
    private val _uiState: MutableStateFlow<MainUiState> = MutableStateFlow(MainUiState.LOADING)
    val uiState: StateFlow<MainUiState> get() = _uiState

    init {
        getTimeQR()
        checkConnected()
        socketManager.socketConnect()
        awaitConnectQR()
    }

    private fun getTimeQR() {
        // The first launch saves the generated id, and later launches reuse the saved one, so the
        // id shown stays the same across restarts.
        if (SharedPreferencesManager.deviceId.isNullOrEmpty()) {
            SharedPreferencesManager.deviceId = deviceId
            _uiState.value = MainUiState.SUCCESS(deviceId)
        } else {
            deviceId = SharedPreferencesManager.deviceId!!
            _uiState.value = MainUiState.SUCCESS(SharedPreferencesManager.deviceId!!)
        }
    }

    private fun checkConnected() {
        // The server is asked only when a stored device id or vehicle id is missing; otherwise the
        // vehicle counts as connected without a request.
        if (SharedPreferencesManager.deviceId.isNullOrEmpty() || SharedPreferencesManager.vehicleId.isNullOrEmpty()) {
            viewModelScope.launch {
                // The repository flow emits at most once and emits nothing on an exception, so the
                // flag keeps its earlier value when the request fails.
                vehicleRepository.isVehicleConnected(deviceId).collect { connected ->
                    val currentState = _uiState.value
                    _uiState.value = (currentState as MainUiState.SUCCESS).copy(
                        isVehicleConnected = connected
                    )
                }
            }
        } else {
            val currentState = _uiState.value
            _uiState.value = (currentState as MainUiState.SUCCESS).copy(
                isVehicleConnected = true
            )
        }
    }

    /**
     * The socket calls this block with a Boolean for the current deviceId, which is why getTimeQR
     * must run first to settle the id.
     */
    private fun awaitConnectQR() = socketManager.onConnectQR(deviceId) {
        Log.d("devlog", "awaitConnectQR: $it")
        val currentState = _uiState.value
        _uiState.value =
            (currentState as MainUiState.SUCCESS).copy(isQrConnected = it)
    }

    override fun onCleared() {
        super.onCleared()
        socketManager.socketDisconnect()
    }

    /**
     * Only the two flags are reset here; the socket, the stored ids and the device id stay as they
     * are.
     */
    fun disconnect() {
        val currentState = _uiState.value
        _uiState.value = (currentState as MainUiState.SUCCESS).copy(
            isVehicleConnected = false,
            isQrConnected = false,
        )
    }

}
