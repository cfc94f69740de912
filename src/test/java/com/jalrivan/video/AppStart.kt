/*
 * Renders the main screen once under Robolectric with native graphics and saves it as a PNG. It
 * fakes a device abroad and waits for the welcome layout to go. It then idles two seconds of real
 * time and draws the window's decor view into a bitmap written under target/screens.
 */
package com.jalrivan.video

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.jalrivan.video.app.ui.activity.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric, its host here: run by the README's start command, not by the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppStart : AppTest() {

    @Test
    fun start() {
        deviceAbroad()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.binding.welcomeLayout.visibility == View.GONE }
        // Lets the posters arrive.
        idleFor(2000)
        val decor = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which is set by the 360 by 720 dp xhdpi
        // qualifiers.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/main.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
