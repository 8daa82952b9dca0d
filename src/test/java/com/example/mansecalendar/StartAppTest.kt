/*
 * Launches the app the way the launcher would and saves a picture of its first screen. The
 * manifest's launch intent must name MainActivity, and the activity is set up from that intent.
 * The test then waits until the activity's calculate button is enabled. Finally it draws the whole
 * window into a bitmap and writes it as a PNG that must not be empty.
 */
package com.example.mansecalendar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: the manifest's launcher activity, drawn to target/start-screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    @Test
    fun launcherShowsTheMainScreen() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // waitUntil idles the main looper every 10 ms and fails the test after 10 seconds.
        waitUntil { activity.findViewById<Button>(R.id.btnCalculate).isEnabled }

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(File("target/start-screen.png").length() > 0)
    }
}
