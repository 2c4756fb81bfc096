package net.solbeno.wallpaperboard.livewallpaper.preview

import android.app.AlertDialog
import android.content.Intent
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import net.solbeno.bamboolivewallpaperlib.effects.EmptyEffect
import net.solbeno.bamboolivewallpaperlib.effects.Effect
import net.solbeno.bamboolivewallpaperlib.effects.RippleEffect
import net.solbeno.bamboolivewallpaperlib.renderer.Image
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.wallpaperboard.idleUntil
import net.solbeno.wallpaperboard.nature.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PreviewLiveWallpaperActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val url = "android.resource://net.solbeno.wallpaperboard.nature/drawable/sample_wallpaper_sea"

    private fun launch(): PreviewLiveWallpaperActivity {
        val intent = Intent(app, PreviewLiveWallpaperActivity::class.java)
                .putExtra(PreviewLiveWallpaperActivity.EXTRA_ID, "id1")
                .putExtra(PreviewLiveWallpaperActivity.EXTRA_URL, url)
                .putExtra(PreviewLiveWallpaperActivity.EXTRA_TITLE, "Sea")
                .putExtra(PreviewLiveWallpaperActivity.EXTRA_AUTHOR, "Author")
                .putExtra(PreviewLiveWallpaperActivity.EXTRA_INFO_MESSAGE, "Info")
        return Robolectric.buildActivity(PreviewLiveWallpaperActivity::class.java, intent).setup().get()
    }

    private val PreviewLiveWallpaperActivity.renderer
        get() = PreviewLiveWallpaperActivity::class.java.getDeclaredField("renderer")
                .apply { isAccessible = true }.get(this) as LiveWallpaperRenderer

    private fun wallpaperImage(effect: Effect) = Effect::class.java.getDeclaredMethod("getImage", String::class.java)
            .apply { isAccessible = true }.invoke(effect, Effect.WALLPAPER_IMAGE) as Image?

    @Test
    fun previewLoadsTheWallpaperAndSwitchesEffects() {
        val activity = launch()
        val renderer = activity.renderer
        idleUntil { wallpaperImage(renderer.effect)?.texture?.isReadyToDisplay == true }
        assertTrue(renderer.effect is EmptyEffect)

        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as EffectPreviewAdapter
        assertEquals(listOf("None", "Calendar", "Horoscope", "Ripple"), (0..3).map { adapter.getItem(it).title })
        assertEquals(listOf(true, false, false, false), (0..3).map { adapter.getItem(it).isSelected })

        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        idleUntil { renderer.effect is RippleEffect && wallpaperImage(renderer.effect)?.texture?.isReadyToDisplay == true }
        assertEquals(listOf(false, false, false, true), (0..3).map { adapter.getItem(it).isSelected })
        assertEquals("Touch the wallpaper to make ripples.", ShadowToast.getTextOfLatestToast())

        val glSurfaceView = activity.findViewById<View>(R.id.glSurfaceView)
        val now = SystemClock.uptimeMillis()
        glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300f, 400f, 0))
        glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300f, 400f, 0))
        idleUntil { renderer.touches[0] == 300f }

        shadowOf(activity).clickMenuItem(R.id.info)
        val info = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(info.isShowing)
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
