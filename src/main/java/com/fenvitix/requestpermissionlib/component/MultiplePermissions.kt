/*
 * Runs a one-shot request for a list of runtime permissions, optionally preceded by a rationale
 * dialog and followed by a dialog that leads to the app's settings page. On first composition, it
 * calls isGranted and onDone if every permission is already granted. Otherwise a LaunchedEffect
 * either opens the rationale dialog or launches the system request. The request callback collects
 * permissions that were refused with no rationale to show, and opens the denied dialog for them
 * when its params exist. Saveable flags decide which dialog is shown, and onDone ends each path.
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
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.fenvitix.requestpermissionlib.findActivity
import com.fenvitix.requestpermissionlib.model.DialogParams

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun MultiplePermissions(
    permissions: List<String>,
    rationalDialogParams: DialogParams? = null,
    deniedDialogParams: DialogParams? = null,
    isGranted: () -> Unit,
    onDone: () -> Unit
) {
    // Each dialog exists only when its params are non-null, and these flags guard the later !!
    // dereferences.
    val isShowRationaleDialog = rationalDialogParams != null
    val isShowDeniedDialog = deniedDialogParams != null

    val context = LocalContext.current
    // rememberSaveable keeps these flags across activity recreation, so an open dialog stays open
    // and the first-time check is not repeated.
    val openRationaleDialog = rememberSaveable { mutableStateOf(false) }
    val openDeniedDialog = rememberSaveable { mutableStateOf(false) }
    val firstTime = rememberSaveable { mutableStateOf(true) }

    // The callback receives a map from each permission to whether it was granted.
    val multiplePermissionState = rememberMultiplePermissionsState(permissions = permissions) { perList ->
        val deniedList = mutableMapOf<String, Boolean>()
        for ((permission, isGranted) in perList) {
            // A permission counts as denied only when it was not granted and no rationale should
            // be shown. For example, CAMERA refused with rationale true is skipped, while refused
            // with rationale false is added.
            val shouldShowRationalDialogPerm =
                ActivityCompat.shouldShowRequestPermissionRationale(context.findActivity(), permission)
            if (!shouldShowRationalDialogPerm && !isGranted) {
                // The stored value is always false, and only the map's emptiness is used.
                deniedList[permission] = isGranted
            }
        }

        // Only the denied dialog's buttons call onDone on this branch.
        if (deniedList.isNotEmpty() && isShowDeniedDialog) {
            // show denied dialog
            openDeniedDialog.value = true
        } else {
            // With no denied dialog, or nothing permanently denied, the flow ends here, after
            // isGranted when the user granted every permission.
            if (perList.values.all { it }) isGranted.invoke()
            onDone.invoke()
        }
    }

    // Confirming launches the request, whose result returns through the callback above; dismissing
    // ends the flow without requesting.
    if (openRationaleDialog.value) {
        ShowDialogForMultiplePermission(
            rationalDialogParams!!,
            onConfirmButtonClicked = {
                openRationaleDialog.value = false
                firstTime.value = false
                multiplePermissionState.launchMultiplePermissionRequest()
            },
            onDismiss = {
                openRationaleDialog.value = false
                onDone()
            },
        )
    }

    if (openDeniedDialog.value) {
        // The non-null assertion holds because openDeniedDialog is only set when
        // isShowDeniedDialog is true.
        ShowDialogForMultiplePermission(dialogParams = deniedDialogParams!!,
            onConfirmButtonClicked = {
                with(context.findActivity()) {
                    // Opens this app's details screen in system settings. onDone runs right after,
                    // without waiting for any change made there.
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
                        val uri = Uri.fromParts("package", context.packageName, null)
                        it.data = uri
                        startActivity(it)
                    }
                }
                openDeniedDialog.value = false
                onDone()
            },
            onDismiss = {
                openDeniedDialog.value = false
                onDone()
            })
    }

    // firstTime is cleared during composition so this check runs once, and because it is saveable,
    // it is not repeated after recreation.
    if (firstTime.value) {
        firstTime.value = false
        when {
            multiplePermissionState.allPermissionsGranted -> {
                isGranted.invoke()
                onDone()
            }

            else -> {
                // The dialog flag change and the request launch happen inside an effect rather
                // than directly in the composition body.
                LaunchedEffect(Unit) {
                    if (isShowRationaleDialog) {
                        openRationaleDialog.value = true
                    } else {
                        multiplePermissionState.launchMultiplePermissionRequest()
                    }
                }
            }
        }
    }
}

@Composable
private fun ShowDialogForMultiplePermission(
    dialogParams: DialogParams,
    onConfirmButtonClicked: () -> Unit,
    onDismiss: () -> Unit
) {
    // Resolves the dialog's string resource ids into text.
    val title = stringResource(id = dialogParams.title)
    val message = stringResource(id = dialogParams.message)
    val positiveButtonText = stringResource(id = dialogParams.positiveButtonText)
    val negativeButtonText = stringResource(id = dialogParams.negativeButtonText)
    val isCancelable = dialogParams.isCancelable
    MyAlertDialog(
        title = title,
        message = message,
        positiveButtonText = positiveButtonText,
        negativeButtonText = negativeButtonText,
        onConfirmButtonClicked = onConfirmButtonClicked,
        onDismiss = onDismiss,
        isCancelable = isCancelable
    )
}
