/*
 * Screen states: LOADING draws nothing; SUCCESS carries QR text and two connection flags that
 * default to false.
 */
package com.example.winca

sealed class MainUiState {
    data object LOADING : MainUiState()
    data class SUCCESS(
        val timeToQRScan: String,
        val isVehicleConnected: Boolean = false,
        val isQrConnected: Boolean = false,
    ) : MainUiState()
}
