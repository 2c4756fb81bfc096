package net.solbeno.wallpaperboard

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import horoscopeservice.HoroscopeServer
import java.io.File
import net.solbeno.bamboomodellib.awaitCondition
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command, not a test: `mvn -B -q test -Dtest=StartApp`. It starts the stand-in servers,
 * then the app in Robolectric as Android would: the application, then the launcher activity that
 * the manifest names, and runs the main looper until the board shows. It saves the screen as
 * target/start-screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {

    companion object {
        private lateinit var horoscopeServer: HoroscopeServer

        /** The horoscope service on a free port of this machine, and the remote config pointing at it. */
        @BeforeClass @JvmStatic
        fun startServers() {
            horoscopeServer = startHoroscopeService()
        }

        @AfterClass @JvmStatic
        fun stopServers() = stopHoroscopeService(horoscopeServer)
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // LeakCanary's own launcher runs in its own process; the app's runs in the main one.
        val launcher = app.packageManager.queryIntentActivities(launcherIntent, 0)
                .map { it.activityInfo }.first { it.processName == app.applicationInfo.processName }
        println("Launching ${launcher.name}")
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launcher.name) as Class<Activity>,
                launcherIntent.setClassName(app, launcher.name)).setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.wallpaperList)
        awaitCondition(30_000) {
            list.childCount > 0 && (0 until list.childCount).map { list.getChildAt(it) }.all { row ->
                val image = row.findViewById<ImageView>(R.id.image)
                image == null || image.drawable != null || row.findViewById<View>(R.id.error).visibility == View.VISIBLE
            }
        }

        val dialog = ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)
        val screen = activity.window.decorView
        val dialogView = dialog?.window?.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        if (dialogView != null) {
            // A dialog's window is centred on the dimmed screen.
            canvas.drawColor(Color.argb(150, 0, 0, 0))
            canvas.translate((screen.width - dialogView.width) / 2f, (screen.height - dialogView.height) / 2f)
            dialogView.draw(canvas)
        }
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to ${png.absolutePath}")
        println("Texts on the screen:")
        listOfNotNull(screen, dialogView).forEach { printTexts(it) }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
