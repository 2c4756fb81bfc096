/*
 * Runs effects through a real LiveWallpaperRenderer on a GLSurfaceView under Robolectric, stepping
 * time by advancing the main looper's clock. A wrapping renderer counts onDrawFrame calls in
 * frames, so tests compare frame counts and renderMode to tell a single drawn frame from
 * continuous animation. Non-public members of Effect and Image are reached by reflection. The
 * tests cover the empty and ripple effects, placing an image in a screen box, the calendar's
 * delayed show and hide, horoscope data and the video fade.
 */
package net.solbeno.bamboolivewallpaperlib.effects

import android.app.Application
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import java.time.Duration
import javax.microedition.khronos.opengles.GL10
import net.solbeno.bamboolivewallpaperlib.LiveWallpaperPreferences
import net.solbeno.bamboolivewallpaperlib.effects.calendar.CalendarEffect
import net.solbeno.bamboolivewallpaperlib.effects.horoscope.HoroscopeEffect
import net.solbeno.bamboolivewallpaperlib.effects.horoscope.HoroscopeTexture
import net.solbeno.bamboolivewallpaperlib.renderer.Image
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboolivewallpaperlib.util.TextResourceReader
import net.solbeno.bamboomodellib.horoscope.HoroscopePredictionData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Drives the effects through a renderer on a GLSurfaceView, as the wallpaper engine does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["net.solbeno.bamboolivewallpaperlib"])
class EffectsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val view = GLSurfaceView(context)
    /**
     * The last argument is false, so the renderer is not in preview mode.
     */
    private val renderer = LiveWallpaperRenderer(context, view, false)
    private var frames = 0
    /**
     * 108x192 has the same 9:16 ratio as the 1080x1920 surface set up below.
     */
    private val wallpaper = Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888)

    @Before
    fun createSurface() {
        // Delegation by renderer forwards every callback, and only onDrawFrame is overridden, to
        // count frames before drawing.
        view.setRenderer(object : GLSurfaceView.Renderer by renderer {
            override fun onDrawFrame(gl: GL10) {
                frames++
                renderer.onDrawFrame(gl)
            }
        })
        // Simulates surface creation and a 1080x1920 size without a window, then idles to run what
        // that posts.
        view.surfaceCreated(view.holder)
        view.surfaceChanged(view.holder, 0, 1080, 1920)
        idle()
    }

    /**
     * Advances the looper's clock by millis and runs the tasks that become due; the default of 0
     * runs only tasks already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Follows the engine's order: activate the effect, set it up with the bitmap, then report it
     * visible.
     */
    private fun start(effect: Effect) {
        renderer.setActiveEffect(effect)
        renderer.setupEffectAndRender(wallpaper)
        renderer.handleVisibilityChange(true)
        idle()
    }

    /**
     * A single ACTION_UP at (10, 10), timed at the current uptime.
     */
    private fun tap() = renderer.handleSingleTap(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0))

    /**
     * getImage is not public on Effect; ids are WALLPAPER_IMAGE or strings prefixed with an
     * effect's qualified class name.
     */
    private fun image(effect: Effect, id: String): Image {
        val getImage = Effect::class.java.getDeclaredMethod("getImage", String::class.java)
        getImage.isAccessible = true
        return getImage.invoke(effect, id) as Image
    }

    @Test
    fun emptyEffectDrawsOneFrameAndStops() {
        start(EmptyEffect(renderer))
        val drawn = frames
        idle(1000)
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.renderMode)
        // No frame drawn in a simulated second after setup shows the effect rendered once and left
        // the view waiting for requests.
        assertEquals(drawn, frames)
        assertTrue(image(renderer.effect, Effect.WALLPAPER_IMAGE).texture.isReadyToDisplay)
    }

    @Test
    fun anImagePlacedInAScreenBoxCoversThatBox() {
        start(EmptyEffect(renderer))
        val image = image(renderer.effect, Effect.WALLPAPER_IMAGE)
        val (width, height) = listOf(image.texture.width.toFloat(), image.texture.height.toFloat())
        // The top-left quarter of the 1080x1920 screen, whose y grows downward.
        Image::class.java.getDeclaredMethod("setPositionOnScreen", Int::class.java, Int::class.java, Float::class.java,
                Float::class.java, Float::class.java, Float::class.java)
                .apply { isAccessible = true }.invoke(image, 1080, 1920, 0f, 0f, 540f, 960f)
        val model = Image::class.java.getDeclaredField("modelMatrix").apply { isAccessible = true }.get(image) as FloatArray
        val corner = FloatArray(4)
        // The box's top-left (0, 0) in y-down pixels maps to (0 - 1080/2, 1920/2 - 0) = (-540,
        // 960) in the centred, y-up space.
        Matrix.multiplyMV(corner, 0, model, 0, floatArrayOf(-width / 2, height / 2, 0f, 1f), 0)
        // The texture's top-left corner lands on the screen's, in the projection's centred, y-up pixels.
        assertEquals(listOf(-540f, 960f), listOf(corner[0], corner[1]))
    }

    @Test
    fun rippleEffectRendersContinuouslyAndKeepsTouches() {
        start(RippleEffect(renderer))
        val drawn = frames
        idle(1000)
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.renderMode)
        // More than 30 extra frames in one simulated second shows drawing continues without
        // requests.
        assertTrue(frames > drawn + 30)

        renderer.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300f, 400f, 0))
        renderer.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 320f, 420f, 0))
        // Slots are three floats wide, as the 3..5 slice for the second slot shows; the move lands
        // 20 px right and 20 px down of the down.
        assertEquals(listOf(300f, 400f), renderer.touches.slice(0..1))
        // A touch near a recent one is dropped, so the second slot stays empty.
        assertEquals(listOf(0f, 0f, 0f), renderer.touches.slice(3..5))
    }

    @Test
    fun calendarShowsAfterStoredDelayAndHidesOnTapOrTimeout() {
        // commit writes synchronously, so the 500 ms delay is stored before the effect is built
        // and started.
        LiveWallpaperPreferences.get(context).edit()
                .putInt(LiveWallpaperPreferences.PREF_CALENDAR_EFFECT_SHOW_DELAY, 500).commit()
        val effect = CalendarEffect(renderer, TextResourceReader())
        start(effect)
        val calendar = image(effect, "${CalendarEffect::class.qualifiedName}.CALENDAR_IMAGE")
        assertFalse(calendar.isVisible)

        tap()
        // With the 500 ms delay, the calendar is still hidden 400 ms after the tap and visible by
        // 550 ms.
        idle(400)
        assertFalse(calendar.isVisible)
        idle(150)
        assertTrue(calendar.isVisible)
        idle(200)
        // 200 ms later the fade has finished at full alpha while the view still renders
        // continuously.
        assertEquals(1f, calendar.alpha)
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.renderMode)

        // A tap while shown hides it within 200 ms and drops back to on-demand rendering.
        tap()
        idle(200)
        assertFalse(calendar.isVisible)
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.renderMode)

        tap()
        idle(800)
        assertTrue(calendar.isVisible)
        // Shown by 800 ms, then hidden by 4000 ms after the tap with no further input, which is
        // the auto-hide.
        idle(3200)
        assertFalse(calendar.isVisible)

        tap()
        idle(800)
        // Hiding the wallpaper hides the calendar at once, without idling.
        renderer.handleVisibilityChange(false)
        assertFalse(calendar.isVisible)
    }

    @Test
    fun alwaysVisibleCalendarIgnoresTapsAndVisibility() {
        // With isAlwaysVisible the calendar shows from setup, and neither taps, hiding nor 5 s of
        // time change that.
        val effect = CalendarEffect(renderer, TextResourceReader(), isAlwaysVisible = true)
        start(effect)
        val calendar = image(effect, "${CalendarEffect::class.qualifiedName}.CALENDAR_IMAGE")
        assertTrue(calendar.isVisible)
        tap()
        renderer.handleVisibilityChange(false)
        idle(5000)
        assertTrue(calendar.isVisible)
    }

    @Test
    fun horoscopeTakesPredictionThroughSetData() {
        val effect = HoroscopeEffect(renderer, 2, TextResourceReader())
        start(effect)
        val texture = image(effect, "${HoroscopeEffect::class.qualifiedName}.HOROSCOPE_IMAGE").texture as HoroscopeTexture

        // Data of the wrong type must be ignored without error, as the following asserts show it
        // left the prediction intact.
        effect.setData("not a prediction")
        effect.setData(HoroscopePredictionData(1, 2, prediction = "Aries - a good day"))
        assertEquals("Aries - a good day", texture.predictionText)
        assertEquals(2, texture.zodiacSignIndex)
    }

    @Test
    fun videoFadeFadesInOnTapAndOutWhenTheVideoEnds() {
        val effect = VideoFadeEffect(renderer, TextResourceReader())
        start(effect)
        val video = image(effect, "${VideoFadeEffect::class.qualifiedName}.VIDEO_IMAGE")
        assertFalse(video.isVisible)

        tap()
        // The video fade waits the default calendar show delay after a tap before the video image
        // appears.
        idle(LiveWallpaperPreferences.DEFAULT_CALENDAR_EFFECT_SHOW_DELAY.toLong())
        assertTrue(video.isVisible)
        // The effect names no video (-1), so it ends at once and fades out well before auto-hide.
        idle(1100)
        assertFalse(video.isVisible)
        // Once faded out, the view returns to on-demand rendering.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.renderMode)
    }
}
