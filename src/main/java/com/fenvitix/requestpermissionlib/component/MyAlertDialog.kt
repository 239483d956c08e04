/*
 * Material 3 alert dialog with a confirm button and a dismiss button, an optional icon, and title
 * and message text.
 */
package com.fenvitix.requestpermissionlib.component

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.window.DialogProperties

/**
 * isCancelable decides whether back or a tap outside dismisses the dialog (onDismiss).
 */
@Composable
fun MyAlertDialog(
    title: String,
    message: String,
    icon: Int? = null,
    positiveButtonText: String,
    negativeButtonText: String,
    isCancelable: Boolean,
    onConfirmButtonClicked: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The dismiss button and every dismiss request call the same onDismiss, so the caller cannot
    // tell Cancel from a back press or an outside tap. A null icon leaves the icon slot null, so
    // no icon is drawn.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = icon?.let { { Icon(painterResource(it), contentDescription = null) } },
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onConfirmButtonClicked) { Text(positiveButtonText) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(negativeButtonText) } },
        properties = DialogProperties(dismissOnBackPress = isCancelable, dismissOnClickOutside = isCancelable),
    )
}
