/*
 * Robolectric tests of LiveWallpaperHelper against a real activity and a shadow wallpaper manager.
 * Picking a live wallpaper stores the url and effect and opens the system picker. Setting a static
 * one downloads a red 4x4 PNG and puts it on the home screen. A refused set asks for the
 * write-settings grant and retries once granted. Each helper callback appends its name to calls,
 * so the tests assert the order of outcomes as lists.
 */
package net.solbeno.bamboolivewallpaperlib

import android.app.Activity
import android.app.AlertDialog
import android.app.AppOpsManager
import android.app.Application
import android.app.WallpaperManager
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.service.wallpaper.WallpaperService
import java.io.File
import java.io.InputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import robolectric.host.ShadowWallpaperManagerService

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveWallpaperHelperTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val helper = LiveWallpaperHelper()
    private val calls = mutableListOf<String>()
    private val url = File(activity.cacheDir, "wallpaper.png").apply {
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.let { "file://" + it.absolutePath }

    /** Refuses the first wallpaper it is given, as a device without the write-settings grant may. */
    @Implements(WallpaperManager::class)
    class RefusingWallpaperManager : ShadowWallpaperManagerService() {
        @Implementation
        override fun setStream(stream: InputStream, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
            // refused lives in the companion object, shared across shadow instances, so only the
            // first setStream in a run throws; the test resets it first.
            if (!refused) {
                refused = true
                throw SecurityException("refused")
            }
            // After the one refusal, calls are handed to the normal shadow.
            return super.setStream(stream, visibleCropHint, allowBackup, which)
        }

        companion object {
            var refused = false
        }
    }

    private fun awaitCall(name: String) {
        // Polls up to 500 rounds of 10 ms, about 5 s, and runs pending main-looper tasks each
        // round, because the callbacks can arrive asynchronously.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (name in calls) return
            Thread.sleep(10)
        }
        throw AssertionError("$name not called: $calls")
    }

    private fun setStatic() = helper.setStaticWallpaper(activity, url, { calls += "success" }, { calls += "finished" })

    /**
     * Feeds an activity result to the helper with all four callbacks recording their names.
     */
    private fun result(requestCode: Int, resultCode: Int) = helper.handleActivityResult(activity, requestCode, resultCode, url,
            { calls += "liveSuccess" }, { calls += "liveFailure" }, { calls += "success" }, { calls += "finished" })

    private fun homeScreenColor() = ShadowWallpaperManagerService.getHomeScreen().getPixel(0, 0)

    /**
     * Switches the app-op for writing settings for this app's uid and package, which sets whether
     * the grant is held.
     */
    private fun allowWriteSettings(mode: Int) = activity.getSystemService(AppOpsManager::class.java)
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.packageName, mode)

    @Test
    fun liveWallpaperIsStoredAndPickedInTheSystemPicker() {
        // Cleared first, so the assertion at the end shows a successful pick turns it back on.
        LiveWallpaperPreferences.setShowHelpText(activity, false)
        helper.setLiveWallpaper(WallpaperService::class.java, activity, url, "RippleEffect") { calls += "liveSuccess" }
        assertEquals(url, LiveWallpaperPreferences.getWallpaperUrl(activity))
        assertEquals("RippleEffect", LiveWallpaperPreferences.getEffectId(activity))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.action)
        assertEquals(ComponentName(activity, WallpaperService::class.java),
                started.intent.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))

        // The same request code gives liveFailure on cancel and liveSuccess on OK, in that order.
        result(started.requestCode, Activity.RESULT_CANCELED)
        assertEquals(listOf("liveFailure"), calls)
        result(started.requestCode, Activity.RESULT_OK)
        assertEquals(listOf("liveFailure", "liveSuccess"), calls)
        assertTrue(LiveWallpaperPreferences.shouldShowHelpText(activity))
    }

    @Test
    fun staticWallpaperIsDownloadedAndSet() {
        setStatic()
        awaitCall("finished")
        // success is recorded before finished.
        assertEquals(listOf("success", "finished"), calls)
        assertEquals(Color.RED, homeScreenColor())

        // A download that fails still finishes.
        calls.clear()
        // The missing file gives finished without success.
        helper.setStaticWallpaper(activity, "$url.missing", { calls += "success" }, { calls += "finished" })
        awaitCall("finished")
        assertEquals(listOf("finished"), calls)
    }

    @Test
    @Config(shadows = [RefusingWallpaperManager::class])
    fun refusedStaticWallpaperAsksForWriteSettingsAndRetriesAfterTheGrant() {
        RefusingWallpaperManager.refused = false
        // MODE_ERRORED denies the grant, so the refused set cannot just be retried.
        allowWriteSettings(AppOpsManager.MODE_ERRORED)
        setStatic()
        awaitCall("finished")
        // Only finished is recorded: the refusal leads to a dialog, not success.
        assertEquals(listOf("finished"), calls)

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the tasks posted by the click, which start the settings screen.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.intent.action)
        assertEquals("package:" + activity.packageName, started.intent.dataString)

        // Without the grant the result is dropped; with it the wallpaper is set.
        result(started.requestCode, Activity.RESULT_CANCELED)
        // The cancelled result without the grant adds nothing to calls. After the grant, the OK
        // result retries, and the second setStream succeeds, giving finished, success, finished.
        allowWriteSettings(AppOpsManager.MODE_ALLOWED)
        result(started.requestCode, Activity.RESULT_OK)
        awaitCall("success")
        assertEquals(listOf("finished", "success", "finished"), calls)
        assertEquals(Color.RED, homeScreenColor())
    }
}
