package stub.server

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.valtemex.melody.ui.splash.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * README's start command (not a test: surefire runs it only when named): starts the program under Robolectric
 * against the stub API server: MainApplication, then the launcher, following the activities it starts. Prints the
 * texts of the screen it lands on and saves a screenshot to target/start-screen.png. With -Dstart.space=<title> it
 * starts as a user already logged in, with a space of that title.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {

    @Test
    fun start() {
        JobEnv.server
        JobEnv.online()
        // -Dstart.space=<title>: start as a user already logged in whose space has that title
        System.getProperty("start.space")?.let { title ->
            val (user, token) = JobEnv.registeredUser(title)
            JobEnv.logIn(user, token)
        }
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (true) {
            // two seconds, on the app's clock too, for the screen's requests and animations
            repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
            screen = JobEnv.next(screen) ?: break
        }
        println("Landed on ${screen.javaClass.simpleName}: ${JobEnv.visibleTexts(screen)}")
        val decor = screen.window.decorView
        val shot = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(shot)
        decor.draw(canvas)
        (screen as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach {
            (it as? DialogFragment)?.dialog?.takeIf { dialog -> dialog.isShowing }?.window?.decorView?.let { dialog ->
                // a dialog stands in the middle of the screen
                canvas.save()
                canvas.translate((decor.width - dialog.width) / 2f, (decor.height - dialog.height) / 2f)
                dialog.draw(canvas)
                canvas.restore()
            }
        }
        File("target/start-screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screen.png")
    }
}
