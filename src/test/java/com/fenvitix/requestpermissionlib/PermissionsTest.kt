/*
 * Tests the SinglePermission, MultiplePermissions and RequestPermissions composables inside a bare
 * ComponentActivity under Robolectric. show() builds and sets up a new activity for each test and
 * sets the content under test. The callbacks append labels to calls, so each assertion checks both
 * which callbacks ran and in what order. Dialogs are found by the framework strings passed in two
 * DialogParams sets. System requests are answered through answerLastRequest, and close() tears the
 * activity down after every test.
 */
package com.fenvitix.requestpermissionlib

import android.Manifest
import android.app.Application
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.fenvitix.requestpermissionlib.component.MultiplePermissions
import com.fenvitix.requestpermissionlib.component.RequestPermissions
import com.fenvitix.requestpermissionlib.component.SinglePermission
import com.fenvitix.requestpermissionlib.model.DialogParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

// After a test that answers a request with a refusal, the next composition here never lets
// Robolectric's Compose clock idle: the one test that refuses (s...) runs last, and each test class
// gets a JVM of its own (pom.xml).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    /**
     * The empty rule is used because the activity comes from Robolectric, not from the rule, and
     * the rule only drives and queries the composition.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Not in the app's manifest, so Robolectric builds it directly. */
    private var controller: ActivityController<ComponentActivity>? = null
    /**
     * The non-null assertion fails if a test reads the activity before calling show.
     */
    private val activity get() = controller!!.get()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val calls = mutableListOf<String>()
    private val camera = Manifest.permission.CAMERA
    /**
     * The two param sets differ in their first string, so a text lookup tells which dialog is on
     * screen. Both use ok and cancel for their two buttons.
     */
    private val rationale = DialogParams(android.R.string.dialog_alert_title, android.R.string.unknownName, android.R.string.ok, android.R.string.cancel)
    /**
     * This set is built with isCancelable = false.
     */
    private val denied = DialogParams(android.R.string.copy, android.R.string.unknownName, android.R.string.ok, android.R.string.cancel, isCancelable = false)

    @After
    fun close() {
        // The ?. chain skips teardown when show was never called.
        controller?.pause()?.stop()?.destroy()
    }

    private fun show(content: @Composable () -> Unit) {
        // setup() takes the activity through create, start and resume, so the content can compose
        // at once.
        controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity.setContent(content = content)
    }

    @Test
    fun grantedPermissionsCallIsGrantedThenOnDone() {
        // Both permissions are held before composing, so no system request or dialog should
        // appear.
        shadowOf(app).grantPermissions(camera, Manifest.permission.RECORD_AUDIO)
        show {
            Column {
                SinglePermission(camera, rationale, denied, isGranted = { calls += "single granted" }, onDone = { calls += "single done" })
                MultiplePermissions(listOf(camera, Manifest.permission.RECORD_AUDIO), rationale, denied,
                    isGranted = { calls += "multiple granted" }, onDone = { calls += "multiple done" })
                RequestPermissions(listOf(camera), deniedContent = {}, onAllGranted = { calls += "all granted" })
            }
        }
        compose.waitForIdle()
        // Each composable reports isGranted before onDone, and they report in their order in the
        // Column.
        assertEquals(listOf("single granted", "single done", "multiple granted", "multiple done", "all granted"), calls)
    }

    @Test
    fun rationaleDialogConfirmRequestsThePermission() {
        show { SinglePermission(camera, rationale, isGranted = { calls += "granted" }, onDone = { calls += "done" }) }
        // The rationale dialog shows before any system request has been made.
        compose.onNodeWithText(app.getString(android.R.string.dialog_alert_title)).assertExists()
        assertNull(shadowOf(activity).lastRequestedPermission)
        compose.onNodeWithText(app.getString(android.R.string.ok)).performClick()
        // Confirming the dialog issues the request, which is then granted.
        answer(granted = true)
        assertEquals(listOf("granted", "done"), calls)
    }

    @Test
    fun requestGrantedByTheUserCallsIsGrantedThenOnDone() {
        // With no rationale params, the request goes out straight away.
        show { MultiplePermissions(listOf(camera), isGranted = { calls += "granted" }, onDone = { calls += "done" }) }
        answer(granted = true)
        assertEquals(listOf("granted", "done"), calls)
    }

    @Test
    fun rationaleDialogDismissEndsWithoutARequest() {
        show { MultiplePermissions(listOf(camera), rationale, isGranted = { calls += "granted" }, onDone = { calls += "done" }) }
        // Dismissing the rationale dialog closes it, sends no request and calls only onDone.
        compose.onNodeWithText(app.getString(android.R.string.cancel)).performClick()
        compose.onNodeWithText(app.getString(android.R.string.dialog_alert_title)).assertDoesNotExist()
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(listOf("done"), calls)
    }

    @Test
    fun settingsDialogOpensTheAppSettingsWhenPermanentlyDenied() {
        show { SinglePermission(camera, deniedDialogParams = denied, isGranted = { calls += "granted" }, onDone = { calls += "done" }) }
        // A refusal with only the denied params given calls nothing until the user answers the
        // settings dialog.
        answer(granted = false)
        assertEquals(emptyList<String>(), calls)
        compose.onNodeWithText(app.getString(android.R.string.ok)).performClick()
        // Confirming opens the app details settings screen for this package, then calls onDone.
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
        assertEquals(listOf("done"), calls)
    }

    @Test
    fun requestPermissionsShowsDeniedContentUntilAllAreGranted() {
        show {
            RequestPermissions(listOf(camera), deniedContent = { Text("denied") }, onAllGranted = { calls += "all granted" })
        }
        // The denied content shows until the permission is granted.
        compose.onNodeWithText("denied").assertExists()
        answer(granted = true)
        // After the grant, onAllGranted runs exactly once.
        assertEquals(listOf("all granted"), calls)
    }

    private fun answer(granted: Boolean) = answerLastRequest(compose, activity, granted)
}
