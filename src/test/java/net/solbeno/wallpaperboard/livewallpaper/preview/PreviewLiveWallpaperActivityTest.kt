package net.solbeno.wallpaperboard.livewallpaper.preview

import android.app.Activity
import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import horoscopeservice.HoroscopeServer
import java.io.File
import net.solbeno.bamboolivewallpaperlib.LiveWallpaperPreferences
import net.solbeno.bamboolivewallpaperlib.effects.EmptyEffect
import net.solbeno.bamboolivewallpaperlib.effects.RippleEffect
import net.solbeno.bamboolivewallpaperlib.effects.horoscope.HoroscopeEffect
import net.solbeno.bamboolivewallpaperlib.effects.horoscope.HoroscopeIcons
import net.solbeno.bamboolivewallpaperlib.effects.horoscope.HoroscopeTexture
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboomodellib.awaitCondition
import net.solbeno.bamboomodellib.horoscope.HoroscopePredictionLiveData
import net.solbeno.bamboouilib.dialog.HoroscopeDisclaimerDialog
import net.solbeno.wallpaperboard.common.BoardPreferences
import net.solbeno.wallpaperboard.hasWallpaper
import net.solbeno.wallpaperboard.horoscopeText
import net.solbeno.wallpaperboard.image
import net.solbeno.wallpaperboard.livewallpaper.service.WallpaperboardLiveWallpaperService
import net.solbeno.wallpaperboard.nature.R
import net.solbeno.wallpaperboard.startHoroscopeService
import net.solbeno.wallpaperboard.stopHoroscopeService
import net.solbeno.wallpaperboard.successpage.SuccessActivity
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import robolectric.host.ShadowWallpaperManagerService

@RunWith(RobolectricTestRunner::class)
class PreviewLiveWallpaperActivityTest {

    companion object {
        private lateinit var server: HoroscopeServer
        /**
         * Runs once, before any test creates the application, so the remote config already names
         * the server when the app fetches it.
         */
        @BeforeClass @JvmStatic fun start() { server = startHoroscopeService() }
        @AfterClass @JvmStatic fun stop() = stopHoroscopeService(server)
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val url = "android.resource://net.solbeno.wallpaperboard.nature/drawable/sample_wallpaper_sea"

    /** Starts the preview with the extras that BrowseActivity gives it, and waits for the wallpaper. */
    private fun launch(): PreviewLiveWallpaperActivity {
        val intent = Intent(app, PreviewLiveWallpaperActivity::class.java)
                .putExtra(PreviewLiveWallpaperActivity.EXTRA_ID, "id1")
                .putExtra(PreviewLiveWallpaperActivity.EXTRA_URL, url)
                .putExtra(PreviewLiveWallpaperActivity.EXTRA_TITLE, "Sea")
                .putExtra(PreviewLiveWallpaperActivity.EXTRA_AUTHOR, "Author")
                .putExtra(PreviewLiveWallpaperActivity.EXTRA_INFO_MESSAGE, "Info")
        val activity = Robolectric.buildActivity(PreviewLiveWallpaperActivity::class.java, intent).setup().get()
        // Waits until the renderer's effect has a wallpaper texture that is ready to display.
        awaitCondition { activity.renderer.effect.hasWallpaper() }
        return activity
    }

    private val PreviewLiveWallpaperActivity.renderer
        get() = PreviewLiveWallpaperActivity::class.java.getDeclaredField("renderer")
                .apply { isAccessible = true }.get(this) as LiveWallpaperRenderer

    private val PreviewLiveWallpaperActivity.list get() = findViewById<RecyclerView>(R.id.recyclerView)
    private val PreviewLiveWallpaperActivity.adapter get() = list.adapter as EffectPreviewAdapter

    /**
     * Waits on both the effect id and the texture, because after an effect switch the wallpaper
     * image must load again.
     */
    private fun PreviewLiveWallpaperActivity.pick(position: Int) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        awaitCondition { renderer.effect.id == adapter.getItem(position).effectId && renderer.effect.hasWallpaper() }
    }

    /**
     * Keeps only the event name, which is the first word of each message.
     */
    private fun analytics() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg.substringBefore(" ") }

    @Test
    fun previewShowsTheEffectsAndRunsThePickedOne() {
        val activity = launch()
        val renderer = activity.renderer
        // At first the "None" item at position 0 is selected, and the renderer runs EmptyEffect.
        assertTrue(renderer.effect is EmptyEffect)
        val adapter = activity.adapter
        assertEquals(listOf("None", "Calendar", "Horoscope", "Ripple"), (0..3).map { adapter.getItem(it).title })
        assertEquals(listOf(true, false, false, false), (0..3).map { adapter.getItem(it).isSelected })

        activity.pick(3)
        assertTrue(renderer.effect is RippleEffect)
        assertEquals(listOf(false, false, false, true), (0..3).map { adapter.getItem(it).isSelected })
        assertEquals("Touch the wallpaper to make ripples.", ShadowToast.getTextOfLatestToast())

        val glSurfaceView = activity.findViewById<View>(R.id.glSurfaceView)
        val now = SystemClock.uptimeMillis()
        glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300f, 400f, 0))
        glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300f, 400f, 0))
        // touches holds x at index 0 and y at index 1. The values arrive asynchronously, so the
        // test waits for them.
        awaitCondition { renderer.touches[0] == 300f && renderer.touches[1] == 400f }

        shadowOf(activity).clickMenuItem(R.id.info)
        assertTrue((ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).isShowing)
        shadowOf(activity).clickMenuItem(android.R.id.home)
        // The home item finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun horoscopeShowsTheDisclaimerOnceStepsTheSignAndDrawsItsPrediction() {
        val activity = launch()
        activity.pick(2)
        val tag = HoroscopeDisclaimerDialog::class.java.name
        val disclaimer = activity.supportFragmentManager.findFragmentByTag(tag) as HoroscopeDisclaimerDialog
        // The preference flips to false as soon as the disclaimer is shown, so the disclaimer
        // appears only once.
        assertFalse(BoardPreferences.shouldShowHoroscopeDisclaimer(activity))
        // No toast is shown until the disclaimer's OK button is pressed.
        assertEquals(0, ShadowToast.shownToastCount())
        disclaimer.view!!.findViewById<Button>(net.solbeno.bamboouilib.R.id.okButton).performClick()
        awaitCondition { ShadowToast.shownToastCount() == 1 }
        assertEquals("Use the arrows to pick your sign.", ShadowToast.getTextOfLatestToast())

        val effect = activity.renderer.effect as HoroscopeEffect
        // The image id is the effect's qualified class name followed by ".HOROSCOPE_IMAGE".
        val texture = effect.image("${HoroscopeEffect::class.qualifiedName}.HOROSCOPE_IMAGE")!!.texture as HoroscopeTexture
        // Sign index 0 is aquarius, the starting sign.
        awaitCondition { texture.predictionText == horoscopeText("aquarius") }
        val liveData = PreviewLiveWallpaperActivity::class.java.getDeclaredField("effectLiveData")
                .apply { isAccessible = true }.get(activity) as HoroscopePredictionLiveData

        activity.findViewById<View>(R.id.leftArrow).performClick()
        // The left arrow steps back from 0 and wraps around to 11. The icon on the horoscope row
        // follows the sign.
        assertEquals(11, effect.zodiacSignIndex)
        assertEquals(HoroscopeIcons.getIconResource(11), activity.adapter.getItem(2).icon)
        awaitCondition { texture.predictionText == horoscopeText("capricorn") }
        // The prediction live data is switched to the new sign too.
        assertEquals(11, liveData.value!!.zodiacSignIndex)
        activity.findViewById<View>(R.id.rightArrow).performClick()
        // The right arrow from 11 wraps forward to 0.
        assertEquals(0, effect.zodiacSignIndex)
        awaitCondition { texture.predictionText == horoscopeText("aquarius") }
        activity.findViewById<View>(R.id.leftArrow).performClick()

        activity.findViewById<View>(R.id.fab).performClick()
        // The fab stores the sign that is showing, 11 after the last left step.
        assertEquals(11, BoardPreferences.getHoroscopeEffectZodiacSign(activity))

        activity.pick(3)
        activity.pick(2)
        // Leaving and returning to the horoscope effect does not show the disclaimer again, but it
        // repeats the arrows hint.
        assertNull(activity.supportFragmentManager.findFragmentByTag(tag))
        assertEquals("Use the arrows to pick your sign.", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The copy of the image that apply writes into the app's files directory.
     */
    private fun applied() = File(app.filesDir, "applied_wallpaper.jpg")

    @Test
    fun applyWithoutEffectCopiesTheImageAndSetsItAsStaticWallpaper() {
        BoardPreferences.setTosAccepted(app)
        val activity = launch()
        activity.findViewById<View>(R.id.fab).performClick()
        awaitCondition { activity.isFinishing }

        // The copy is byte-for-byte the source resource.
        assertArrayEquals(app.resources.openRawResource(R.drawable.sample_wallpaper_sea).readBytes(), applied().readBytes())
        val wallpaper = ShadowWallpaperManagerService.getHomeScreen()!!
        assertEquals(listOf(90, 160), listOf(wallpaper.width, wallpaper.height))
        // The static set event is logged first, then the success event.
        assertEquals(listOf("set_static_wallpaper", "set_live_wallpaper_success"), analytics())
        val success = shadowOf(activity).nextStartedActivity
        assertEquals(SuccessActivity::class.java.name, success.component!!.className)
        assertEquals(url, success.getStringExtra(SuccessActivity.EXTRA_URL))
    }

    @Test
    fun applyWhenTheImageCannotBeDownloadedReportsTheFailure() {
        BoardPreferences.setTosAccepted(app)
        val activity = launch()
        // The fab reads EXTRA_URL when it is clicked, so changing the extra after launch makes
        // only the download fail, while the preview stays loaded.
        activity.intent.putExtra(PreviewLiveWallpaperActivity.EXTRA_URL, url + "_missing")
        activity.findViewById<View>(R.id.fab).performClick()
        awaitCondition { analytics().isNotEmpty() }

        assertEquals(listOf("set_live_wallpaper_failure"), analytics())
        assertEquals(app.getString(R.string.bambooLiveWallpaperCannotSetWallpaper), ShadowToast.getTextOfLatestToast())
        // On failure the activity stays open and shows a toast instead of finishing.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun applyWithEffectOpensTheLiveWallpaperPickerAndFollowsItsAnswer() {
        BoardPreferences.setTosAccepted(app)
        val activity = launch()
        // Position 1 is Calendar, so applying goes through the live wallpaper picker instead of
        // setting a static wallpaper.
        activity.pick(1)
        activity.findViewById<View>(R.id.fab).performClick()
        awaitCondition { shadowOf(activity).peekNextStartedActivityForResult() != null }

        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.action)
        assertEquals(ComponentName(app, WallpaperboardLiveWallpaperService::class.java),
                picker.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        assertEquals("file://" + applied().path, LiveWallpaperPreferences.getWallpaperUrl(app))
        assertEquals("CalendarEffect", LiveWallpaperPreferences.getEffectId(app))
        assertTrue(applied().exists())

        // A cancelled picker logs a failure and keeps the activity open. A later OK logs success,
        // finishes the activity, and starts SuccessActivity with the original URL.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null)
        assertFalse(activity.isFinishing)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
        assertEquals(listOf("set_live_wallpaper", "set_live_wallpaper_failure", "set_live_wallpaper_success"), analytics())
        assertEquals(url, shadowOf(activity).nextStartedActivity.getStringExtra(SuccessActivity.EXTRA_URL))
    }
}
