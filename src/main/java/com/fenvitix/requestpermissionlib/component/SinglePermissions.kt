/*
 * Asks for one runtime permission from Compose and guides the user through optional rationale and
 * settings dialogs before reporting back. SinglePermission keeps three saveable flags: firstTime
 * drives a one-off start, and the two dialog flags decide which ShowDialog is composed. The start
 * either reports an existing grant or, through a LaunchedEffect, shows the rationale or launches
 * the system request; the result callback then reports or opens the denied dialog. Each path that
 * closes the flow calls onDone, with isGranted called just before it only on a grant.
 */
package com.fenvitix.requestpermissionlib.component

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.app.ActivityCompat
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.fenvitix.requestpermissionlib.findActivity
import com.fenvitix.requestpermissionlib.model.DialogParams

/**
 * The dialog parameter objects double as switches: passing null skips that dialog entirely.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun SinglePermission(
    permission: String,
    rationalDialogParams: DialogParams? = null,
    deniedDialogParams: DialogParams? = null,
    isGranted: () -> Unit,
    onDone: () -> Unit,
) {
    val context = LocalContext.current
    val openRationaleDialog = rememberSaveable { mutableStateOf(false) }
    val openDeniedDialog = rememberSaveable { mutableStateOf(false) }
    // Saveable, so a configuration change does not restart the flow and prompt again.
    val firstTime = rememberSaveable { mutableStateOf(true) }

    // These flags guard the !! at the two ShowDialog calls, since each dialog flag is only set to
    // true when its params exist.
    val isRationale = rationalDialogParams != null
    val isDeniedDialog = deniedDialogParams != null

    // The result callback calls isGranted when the request is granted, then onDone; a blocked
    // permission opens the denied dialog instead.
    val pm = rememberPermissionState(
        permission,
        onPermissionResult = { granted ->
            val shouldShowRationale: Boolean = ActivityCompat.shouldShowRequestPermissionRationale(
                context.findActivity(),
                permission
            )
            // Denied without a rationale to show: the permission is blocked, so offer the settings dialog
            if (!shouldShowRationale && !granted && isDeniedDialog) openDeniedDialog.value = true
            else {
                // A denial where a rationale may still be shown, or one with no denied dialog
                // configured, reaches here and calls only onDone.
                if (granted) isGranted()
                onDone()
            }
        }
    )

    if (openRationaleDialog.value) {
        ShowDialog(
            rationalDialogParams!!,
            onConfirmButtonClicked = {
                openRationaleDialog.value = false
                firstTime.value = false
                pm.launchPermissionRequest()
            },
            onDismiss = {
                openRationaleDialog.value = false
                onDone()
            })
    }

    // Confirming opens this app's details page in system settings through a package: URI, then
    // finishes the flow at once without waiting for the user to return.
    if (openDeniedDialog.value) {
        ShowDialog(
            deniedDialogParams!!,
            onConfirmButtonClicked = {
                val intent =
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri: Uri = Uri.fromParts(
                    "package",
                    context.packageName,
                    null
                )
                intent.data = uri
                context.findActivity().startActivity(intent)
                openDeniedDialog.value = false
                onDone()
            },
            onDismiss = {
                openDeniedDialog.value = false
                onDone()
            })
    }

    if (firstTime.value) {
        // Cleared before branching so this start block runs once per saved state.
        firstTime.value = false
        if (pm.status.isGranted) {
            isGranted()
            onDone()
        } else {
            LaunchedEffect(Unit) {
                // With rationale params, the system request waits until the user confirms the
                // dialog.
                if (isRationale) {
                    openRationaleDialog.value = true
                } else {
                    pm.launchPermissionRequest()
                }
            }
        }
    }
}

@Composable
fun ShowDialog(
    dialogParams: DialogParams,
    onConfirmButtonClicked: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Title, message and button texts arrive as resource IDs and are resolved here; icon and
    // cancelability pass through to MyAlertDialog unchanged.
    val title = stringResource(dialogParams.title)
    val message = stringResource(dialogParams.message)
    val positiveButtonText = stringResource(dialogParams.positiveButtonText)
    val negativeButtonText = stringResource(dialogParams.negativeButtonText)
    val isCancelable = dialogParams.isCancelable
    val icon = dialogParams.icon

    MyAlertDialog(
        title = title,
        message = message,
        icon = icon,
        positiveButtonText = positiveButtonText,
        negativeButtonText = negativeButtonText,
        isCancelable = isCancelable,
        onConfirmButtonClicked = { onConfirmButtonClicked() },
        onDismiss = { onDismiss() }
    )
}
