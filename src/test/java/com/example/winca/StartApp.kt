package com.example.winca

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.example.winca.ultils.SharedPreferencesManager
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/**
 * Opens the app as a user does, with Robolectric as its host and the server from stubs/:
 * `mvn test -Dtest=StartApp` (README). Prints the app's log and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun run() {
        // Sends the app's log to standard output.
        ShadowLog.stream = System.out
        StubServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 30 rounds of 100 ms looper time plus 100 ms real sleep, about 3 s. This lets both
        // main-thread tasks and background network work progress.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        // NATIVE graphics mode makes draw produce real pixels; setup has already given the decor
        // view its size.
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, where Maven has already created target/.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Device id ${SharedPreferencesManager.deviceId}; screen saved to target/screen.png")
    }
}
