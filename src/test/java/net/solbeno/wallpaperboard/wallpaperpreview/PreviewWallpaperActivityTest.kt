/*
 * Opens the wallpaper preview for a URL and exercises its floating action button. The menu entry
 * with view id 1 stores the URL with the calendar effect and opens the live wallpaper picker for
 * the app's service. Setting the home screen ends on the success page with the same URL.
 * RefusingWallpaperManager makes that step throw until writing system settings is allowed, so the
 * second test follows the permission dialog, the settings screen and the retry on return. A URL
 * that cannot load shows the error view instead.
 */
package net.solbeno.wallpaperboard.wallpaperpreview

import android.app.AlertDialog
import android.app.AppOpsManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Rect
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import java.io.InputStream
import net.solbeno.bamboolivewallpaperlib.LiveWallpaperPreferences
import net.solbeno.bamboomodellib.awaitCondition
import net.solbeno.wallpaperboard.livewallpaper.service.WallpaperboardLiveWallpaperService
import net.solbeno.wallpaperboard.nature.R
import net.solbeno.wallpaperboard.successpage.SuccessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import robolectric.host.ShadowWallpaperManagerService

@RunWith(RobolectricTestRunner::class)
class PreviewWallpaperActivityTest {

    /** The system's wallpaper manager, refusing the app while it may not write the system settings. */
    @Implements(WallpaperManager::class)
    class RefusingWallpaperManager : ShadowWallpaperManagerService() {
        @Implementation
        override fun setStream(bitmapData: InputStream, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
            // canWrite follows the app-op mode that allowWriteSettings sets, so MODE_ERRORED makes
            // the call throw and MODE_ALLOWED lets it through.
            if (!Settings.System.canWrite(RuntimeEnvironment.getApplication())) throw SecurityException("Refused")
            return super.setStream(bitmapData, visibleCropHint, allowBackup, which)
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val url = "android.resource://net.solbeno.wallpaperboard.nature/drawable/sample_wallpaper_forest"

    private fun launch(url: String): PreviewWallpaperActivity {
        // Each extra key is prefixed with the activity's full class name, as in
        // "…PreviewWallpaperActivity.EXTRA_URL".
        val extra = PreviewWallpaperActivity::class.java.canonicalName
        val intent = Intent(app, PreviewWallpaperActivity::class.java)
                .putExtra("$extra.EXTRA_ID", "id2").putExtra("$extra.EXTRA_URL", url)
                .putExtra("$extra.EXTRA_TITLE", "Forest").putExtra("$extra.EXTRA_AUTHOR", "Author")
                .putExtra("$extra.EXTRA_INFO_MESSAGE", "Info")
        return Robolectric.buildActivity(PreviewWallpaperActivity::class.java, intent).setup().get()
    }

    @Test
    fun imageLoadsAndTheMenuSetsTheHomeScreenOrAddsTheCalendar() {
        val activity = launch(url)
        // The preview image loads asynchronously, so this waits for it before checking that no
        // error view shows.
        awaitCondition { activity.findViewById<ImageView>(R.id.preview).drawable != null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.error).visibility)

        val fab = activity.findViewById<View>(R.id.fab)
        fab.performClick()
        // Picks the menu entry with view id 1, which opens the picker.
        activity.findViewById<View>(1).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ComponentName(app, WallpaperboardLiveWallpaperService::class.java),
                picker.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        // The live wallpaper choice stores the URL and CalendarEffect for the service to read.
        assertEquals(listOf(url, "CalendarEffect"), listOf(LiveWallpaperPreferences.getWallpaperUrl(app), LiveWallpaperPreferences.getEffectId(app)))

        fab.performClick()
        awaitCondition { activity.isFinishing }
        // The home screen image is now stored in the wallpaper manager shadow, and the success
        // page is started with the same URL.
        assertNotNull(ShadowWallpaperManagerService.getHomeScreen())
        assertEquals(url, shadowOf(activity).nextStartedActivity.getStringExtra(SuccessActivity.EXTRA_URL))
    }

    private fun allowWriteSettings(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.packageName, mode)

    @Test
    @Config(shadows = [RefusingWallpaperManager::class])
    fun refusedHomeScreenAsksForTheWriteSettingsPermissionAndRetries() {
        // Denies writing system settings, so the first attempt to set the home screen throws.
        allowWriteSettings(AppOpsManager.MODE_ERRORED)
        val activity = launch(url)
        val fab = activity.findViewById<View>(R.id.fab)
        fab.performClick()
        fab.performClick()
        // The refusal leads to a dialog, and its positive button opens the system settings screen.
        awaitCondition { ShadowAlertDialog.getLatestAlertDialog() != null }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitCondition { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.action)

        allowWriteSettings(AppOpsManager.MODE_ALLOWED)
        // Returns from settings with result code 0 after the permission is granted, so the retry
        // depends on the permission and not on the result code.
        shadowOf(activity).receiveResult(settings, 0, null)
        awaitCondition { activity.isFinishing }
        assertEquals(url, shadowOf(activity).nextStartedActivity.getStringExtra(SuccessActivity.EXTRA_URL))
    }

    @Test
    fun imageThatCannotLoadShowsTheErrorView() {
        // A file that does not exist, so loading fails.
        val activity = launch("file:///nowhere.jpg")
        awaitCondition { activity.findViewById<View>(R.id.error).visibility == View.VISIBLE }
        shadowOf(activity).clickMenuItem(R.id.info)
        // The info item still opens its dialog while the error view shows.
        assertTrue((ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).isShowing)
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
