/*
 * Runs the live wallpaper service under Robolectric against a horoscope server shared by the whole
 * class, and attaches an engine through the service's binder the way the wallpaper host does.
 * attachEngine binds the service and waits for the connection callback to hand back an engine. The
 * renderer extension then reaches that engine's renderer by reflection so the tests can inspect
 * its effect. Each test writes the wallpaper preferences before it attaches, then advances
 * main-looper time with idle to run tap handling and delayed work.
 */
package net.solbeno.wallpaperboard.livewallpaper.service

import android.app.WallpaperColors
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.os.Binder
import android.os.Looper
import android.os.SystemClock
import android.service.wallpaper.IWallpaperConnection
import android.service.wallpaper.IWallpaperEngine
import android.service.wallpaper.IWallpaperService
import android.view.MotionEvent
import horoscopeservice.HoroscopeServer
import java.time.Duration
import net.solbeno.bamboolivewallpaperlib.LiveWallpaperPreferences
import net.solbeno.bamboolivewallpaperlib.effects.calendar.CalendarEffect
import net.solbeno.bamboolivewallpaperlib.effects.horoscope.HoroscopeEffect
import net.solbeno.bamboolivewallpaperlib.effects.horoscope.HoroscopeTexture
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboomodellib.awaitCondition
import net.solbeno.wallpaperboard.common.BoardPreferences
import net.solbeno.wallpaperboard.hasWallpaper
import net.solbeno.wallpaperboard.horoscopeText
import net.solbeno.wallpaperboard.image
import net.solbeno.wallpaperboard.startHoroscopeService
import net.solbeno.wallpaperboard.stopHoroscopeService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WallpaperboardLiveWallpaperServiceTest {

    companion object {
        /**
         * One server serves every test here; it is started before the first test and stopped after
         * the last, so the horoscope test can fetch a prediction from it.
         */
        private lateinit var server: HoroscopeServer
        @BeforeClass @JvmStatic fun start() { server = startHoroscopeService() }
        @AfterClass @JvmStatic fun stop() = stopHoroscopeService(server)
    }

    /**
     * A getter rather than a stored value, because Robolectric gives each test a fresh
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Binds the service and attaches an engine to it, as the wallpaper host does. */
    private fun attachEngine(): IWallpaperEngine {
        // create() runs the service's onCreate before it is bound.
        val service = Robolectric.buildService(WallpaperboardLiveWallpaperService::class.java).create().get()
        // Set from the connection callback and polled below, because the engine may be handed back
        // after attach returns.
        var engine: IWallpaperEngine? = null
        val connection = object : IWallpaperConnection.Stub() {
            override fun attachEngine(attached: IWallpaperEngine, displayId: Int) { engine = attached }
            override fun engineShown(shown: IWallpaperEngine) = Unit
            // Hands back no file descriptor.
            override fun setWallpaper(name: String?) = null
            override fun onWallpaperColorsChanged(colors: WallpaperColors?, displayId: Int) = Unit
            override fun onLocalWallpaperColorsChanged(area: RectF?, colors: WallpaperColors?, displayId: Int) = Unit
        }
        IWallpaperService.Stub.asInterface(service.onBind(Intent()))
                .attach(connection, Binder(), 2013, false, 1080, 1920, Rect(), 0, 1, null)
        // Waits for the attachEngine callback; without it, engine could still be null here.
        awaitCondition { engine != null }
        return engine!!
    }

    private val IWallpaperEngine.renderer: LiveWallpaperRenderer
        get() {
            // Reads the mEngine field of the binder-side engine object, then the renderer field of
            // the service's own engine; renaming either field breaks every test that uses this
            // getter.
            val glEngine = javaClass.getDeclaredField("mEngine").apply { isAccessible = true }.get(this)
            return glEngine.javaClass.getDeclaredField("renderer").apply { isAccessible = true }.get(glEngine) as LiveWallpaperRenderer
        }

    /**
     * Advances the paused main looper's clock by millis and runs what falls due; idle(0) runs only
     * what is already due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun engineDrawsTheStoredWallpaperWithTheCalendarAndShowsItOnTap() {
        // No effect id is written, so the cast below needs the calendar effect to be the one
        // chosen when none is stored.
        LiveWallpaperPreferences.setWallpaperUrl(app, "android.resource://net.solbeno.wallpaperboard.nature/drawable/sample_wallpaper_lake")
        val engine = attachEngine()
        engine.setVisibility(true)
        val renderer = engine.renderer
        // The wallpaper loads asynchronously, so this waits for the effect to hold it before
        // anything is asserted.
        awaitCondition { renderer.effect.hasWallpaper() }
        val effect = renderer.effect as CalendarEffect
        // The hint toast appears once the engine is first made visible.
        assertEquals("Tap the wallpaper to show the calendar.", ShadowToast.getTextOfLatestToast())

        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart, form a tap.
        engine.dispatchPointer(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300f, 400f, 0))
        engine.dispatchPointer(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300f, 400f, 0))
        // Runs the tap handling without moving the clock, so the calendar must still be hidden: it
        // is shown only after a delay.
        idle(0)
        val calendar = effect.image("${CalendarEffect::class.qualifiedName}.CALENDAR_IMAGE")!!
        assertFalse(calendar.isVisible)
        // Moves the clock past the default show delay, with a 50 ms margin, so the delayed show
        // has run.
        idle(LiveWallpaperPreferences.DEFAULT_CALENDAR_EFFECT_SHOW_DELAY + 50L)
        assertTrue(calendar.isVisible)

        // Hiding and showing the engine again must not repeat the hint, so the toast count stays
        // at one.
        engine.setVisibility(false)
        engine.setVisibility(true)
        idle(0)
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun horoscopeEngineGetsThePredictionForTheStoredSign() {
        LiveWallpaperPreferences.setWallpaperUrl(app, "android.resource://net.solbeno.wallpaperboard.nature/drawable/sample_wallpaper_lake")
        // Switches the effect from the default calendar to the horoscope, with sign index 5,
        // before the engine is created.
        LiveWallpaperPreferences.setEffectId(app, "HoroscopeEffect")
        BoardPreferences.setHoroscopeEffectZodiacSign(app, 5)
        val engine = attachEngine()
        engine.setVisibility(true)
        val renderer = engine.renderer
        awaitCondition { renderer.effect.hasWallpaper() }
        val texture = renderer.effect.image("${HoroscopeEffect::class.qualifiedName}.HOROSCOPE_IMAGE")!!.texture as HoroscopeTexture
        // The prediction arrives from the server after the wallpaper loads, so this waits until
        // the text is filled in.
        awaitCondition { texture.predictionText.isNotEmpty() }
        // Index 5 must yield the server's text for "cancer", and the texture must keep the same
        // index.
        assertEquals(horoscopeText("cancer"), texture.predictionText)
        assertEquals(5, texture.zodiacSignIndex)
    }
}
