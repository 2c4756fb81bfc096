/*
 * Exercises the live wallpaper textures under Robolectric, reaching their private members by
 * reflection: isUpdateNeeded on LayoutTexture, fields declared on the concrete texture, and
 * updateLayout, which render calls on a freshly inflated layout so the views can be checked
 * without drawing. Each test calls update to build the texture, then changes one input, such as
 * the default time zone, the prediction text, the sign or the stored date. It then checks that the
 * texture asks to be rebuilt, and that it stops asking once update runs again.
 */
package net.solbeno.bamboolivewallpaperlib.effects

import android.app.Application
import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.GridLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import net.solbeno.bamboolivewallpaperlib.LiveWallpaperLogger
import net.solbeno.bamboolivewallpaperlib.R
import net.solbeno.bamboolivewallpaperlib.effects.calendar.CalendarMonthTexture
import net.solbeno.bamboolivewallpaperlib.effects.horoscope.HoroscopeIcons
import net.solbeno.bamboolivewallpaperlib.effects.horoscope.HoroscopeTexture
import net.solbeno.bamboolivewallpaperlib.renderer.LayoutTexture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TexturesTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * getDeclaredMethod is looked up on LayoutTexture itself, so this checks the base class's
     * method; it is private there, which is why accessibility is switched on before invoke.
     */
    private fun isUpdateNeeded(texture: LayoutTexture) = LayoutTexture::class.java.getDeclaredMethod("isUpdateNeeded")
            .apply { isAccessible = true }.invoke(texture) as Boolean

    /**
     * The field is looked up on the runtime class, so only fields declared by the concrete texture
     * are found, not inherited ones.
     */
    private fun setField(texture: LayoutTexture, name: String, value: Any) =
            texture.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(texture, value)

    /** Builds the texture's layout as LayoutTexture does before it draws it into a bitmap. */
    private fun render(texture: LayoutTexture, layoutId: Int): ViewGroup {
        // Inflating with attachToRoot true puts the layout inside this FrameLayout, so
        // findViewById on the returned root reaches every view that updateLayout filled in.
        val root = FrameLayout(context)
        LayoutInflater.from(context).inflate(layoutId, root, true)
        texture.javaClass.getDeclaredMethod("updateLayout", ViewGroup::class.java)
                .apply { isAccessible = true }.invoke(texture, root)
        return root
    }

    @Test
    fun calendarMonthShowsTodayMarkedAndRebuildsForANewDay() {
        val texture = CalendarMonthTexture()
        val root = render(texture, R.layout.bamboolivewallpaper_calendar2_month)
        val today = Calendar.getInstance()
        assertEquals(today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US),
                root.findViewById<TextView>(R.id.monthName).text.toString())
        val grid = root.findViewById<GridLayout>(R.id.gridLayout)
        val days = (0 until grid.childCount).mapNotNull { grid.getChildAt(it).findViewById<TextView>(R.id.dayOfMonth) }
        val shown = days.filter { it.visibility == View.VISIBLE }
        // There is one visible cell per day of the current month: in a 30-day month, 30 cells show
        // and the spare grid cells stay hidden.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), shown.size)
        // single throws unless exactly one shown day has a background, so today must be the only
        // marked cell.
        val marked = shown.single { it.background != null }
        assertEquals(today[Calendar.DAY_OF_MONTH].toString(), marked.text.toString())
        assertEquals(Color.BLACK, marked.currentTextColor)
        // Masking with BOLD lets a BOLD_ITALIC style pass as well; only the bold bit is required.
        assertEquals(Typeface.BOLD, marked.typeface.style and Typeface.BOLD)

        texture.update(context)
        // A positive width after update shows that the layout was measured and drawn into the
        // texture.
        assertTrue(texture.width > 0 && texture.isReadyToDisplay)
        assertFalse(isUpdateNeeded(texture))
        // Today moves on: from the last time zone to the first, 26 hours ahead, the date is a later one.
        val zone = TimeZone.getDefault()
        try {
            // The texture is rebuilt under the earliest zone first, so the later switch to the
            // latest zone always lands on another date, whatever the real clock reads.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"))
            texture.update(context)
            assertFalse(isUpdateNeeded(texture))
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"))
            // Only the default zone has changed since the last update, so isUpdateNeeded must be
            // comparing the stored day with today's date in the default zone.
            assertTrue(isUpdateNeeded(texture))
            texture.update(context)
            assertFalse(isUpdateNeeded(texture))
        } finally {
            // The default zone applies to the whole process; restoring it in finally keeps a
            // failed assertion from leaking the shifted zone into other tests.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun horoscopeRedrawsOnNewTextSignOrDay() {
        // The third argument is the preview flag checked at the end: false hides the provider row
        // and true shows it.
        val texture = HoroscopeTexture(1080, 1920, false)
        texture.update(context)
        assertTrue(texture.width == 1080 && texture.isReadyToDisplay)
        assertFalse(isUpdateNeeded(texture))

        texture.predictionText = "Aries - a good day"
        assertTrue(isUpdateNeeded(texture))
        texture.update(context)
        assertFalse(isUpdateNeeded(texture))
        texture.zodiacSignIndex = 2
        assertTrue(isUpdateNeeded(texture))
        texture.update(context)
        // An old date is written into textureDate while the text and sign are unchanged since the
        // last update, which shows that a stale date alone asks for a rebuild.
        setField(texture, "textureDate", "2000-1-1")
        assertTrue(isUpdateNeeded(texture))

        val root = render(texture, R.layout.bamboolivewallpaper_horoscope)
        // Sign index 2, set above, is rendered under the name aries.
        assertEquals("aries", root.findViewById<TextView>(R.id.zodiacName).text.toString())
        assertEquals("Aries - a good day", root.findViewById<TextView>(R.id.horoscopeText).text.toString())
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.providerLayout).visibility)
        val preview = render(HoroscopeTexture(1080, 1920, true), R.layout.bamboolivewallpaper_horoscope)
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.providerLayout).visibility)
    }

    @Test
    fun unmeasurableLayoutIsLoggedAndLeavesNothingToDraw() {
        val logged = mutableListOf<Exception>()
        LiveWallpaperLogger.setLogFunction { logged += it }
        // A zero-by-zero texture cannot be measured, so update logs an IllegalStateException
        // through the logger function and leaves isReadyToDisplay false.
        val texture = HoroscopeTexture(0, 0, false)
        texture.update(context)
        assertFalse(texture.isReadyToDisplay)
        // single also proves that the failure is logged once and that nothing else is logged.
        assertTrue(logged.single() is IllegalStateException)
        // An unknown sign falls back to the first icon.
        assertEquals(R.drawable.bamboolivewallpaper_horoscope_aquarius_white, HoroscopeIcons.getIconResource(12))
    }
}
