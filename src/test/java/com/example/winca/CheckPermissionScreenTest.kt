/*
 * Robolectric test of CheckPermissionScreen's location-permission button. It shows the screen
 * three times, once for each permission outcome. It checks that only the granted cases reach the
 * callback, in order.
 */
package com.example.winca

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.fenvitix.requestpermissionlib.answerLastRequest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class CheckPermissionScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Names of the screens whose callback fired, in the order they fired.
     */
    private val calls = mutableListOf<String>()
    private var screen: ActivityController<ComponentActivity>? = null

    @Test
    fun buttonCallsBackOnlyOnceLocationIsGranted() {
        // This request is refused, so "refused" must not appear in calls.
        show("refused").let { answerLastRequest(compose, it, granted = false) }
        show("granted in the request").let { answerLastRequest(compose, it, granted = true) }
        // Permission was granted by the previous answer, so this press must call back without
        // another request being answered.
        show("already granted")
        assertEquals(listOf("granted in the request", "already granted"), calls)
    }

    /** A fresh screen whose button is pressed once; the callback records [name]. */
    private fun show(name: String): ComponentActivity {
        // The previous activity is torn down so that onNodeWithText finds a single button across
        // compose roots.
        screen?.pause()?.stop()?.destroy()
        screen = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = screen!!.get()
        activity.setContent { CheckPermissionScreen { calls += name } }
        compose.onNodeWithText("Cấp quyền vị trí").performClick()
        return activity
    }
}
