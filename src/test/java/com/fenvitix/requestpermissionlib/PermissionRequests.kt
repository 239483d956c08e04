/*
 * Acts as the user answering the activity's last system permission dialog: the whole request is
 * granted or refused. On a grant it first grants the permissions at app level. Either way it
 * reports one shared result for every permission back to the activity.
 */
package com.fenvitix.requestpermissionlib

import android.app.Activity
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf

/** The user's answer to the last system permission request that the activity made. */
fun answerLastRequest(compose: ComposeTestRule, activity: Activity, granted: Boolean) {
    // Idling first lets the composition issue its permission request before that request is read.
    compose.waitForIdle()
    val request = shadowOf(activity).lastRequestedPermission
    // The grant is recorded at app level so that later permission checks agree with the result
    // reported below.
    if (granted) shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(*request.requestedPermissions)
    val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    // Every requested permission gets the same result, so a mixed answer cannot be simulated here.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    // Idling again runs the composable's result callbacks before the caller asserts.
    compose.waitForIdle()
}
