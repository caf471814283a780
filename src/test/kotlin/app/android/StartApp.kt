/*
 * The app's start command (see README): Robolectric plays the Android host and runs MainActivity through
 * create, start and resume, saves a PNG of its window to target/app-window.png, then runs it back through pause,
 * stop and destroy. The native stand-in prints a line for each call that reaches it. Not a test: surefire runs
 * it only when asked for by name, alone in its JVM, so that its graphics mode (native, which draws Compose; the
 * tests keep the default, under which Compose tests get idle) makes the only Robolectric sandbox there.
 */
package app.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun run() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().visible()
        shadowOf(Looper.getMainLooper()).idle()
        val window = controller.get().window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        File("target/app-window.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/app-window.png (${bitmap.width}x${bitmap.height})")
        controller.pause().stop().destroy()
    }
}
