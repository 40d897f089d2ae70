package net.torberex.saltmall

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app the way its host does here (not part of `mvn test`'s default set): the backend
 * replacement, the app from its manifest, the launcher activity; prints the texts on screen and
 * writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {
    @Test
    fun start() {
        val activity = launchApp()
        idle()
        println("backend replacement: " + server.url())
        println("started: " + activity.javaClass.name)
        screen(activity).forEach { println("  " + it) }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + File("target/start.png").absolutePath)
    }
}
