/*
 * Holds one permission name with a Compose-observable request flag, seeded from initRequest, which
 * recomposes readers when reassigned.
 */
package com.fenvitix.requestpermissionlib

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class RequestPermissionState(
    initRequest: Boolean,
    val permission: String
) {
    var requestPermission by mutableStateOf(initRequest)
}
