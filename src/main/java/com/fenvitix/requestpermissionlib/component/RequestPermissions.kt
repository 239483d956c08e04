package com.fenvitix.requestpermissionlib.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState

/**
 * Requests the permissions that are not granted yet and shows deniedContent while any is refused;
 * onAllGranted runs once they are all granted.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun RequestPermissions(
    requiredPermissions: List<String>,
    deniedContent: @Composable () -> Unit,
    onAllGranted: () -> Unit,
) {
    val permissionsState = rememberMultiplePermissionsState(requiredPermissions)
    if (permissionsState.allPermissionsGranted) {
        // Keyed on Unit, onAllGranted runs once each time this branch enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) { onAllGranted() }
    } else {
        deniedContent()
        // The request launches once when the denied branch enters composition; it is not launched
        // again while the branch stays.
        LaunchedEffect(Unit) { permissionsState.launchMultiplePermissionRequest() }
    }
}
