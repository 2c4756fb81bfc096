package net.solbeno.bamboolivewallpaperlib.effects.horoscope

import android.os.Build
import android.text.Layout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.util.Calendar
import net.solbeno.bamboolivewallpaperlib.R
import net.solbeno.bamboolivewallpaperlib.renderer.LayoutTexture
import net.solbeno.bamboomodellib.horoscope.HoroscopeInfo

class HoroscopeTexture(layoutWidth: Int, layoutHeight: Int, private val isPreviewMode: Boolean) : LayoutTexture(layoutWidth, layoutHeight) {
    /**
     * Set by either setter and cleared after rendering, so assigning an unchanged value still
     * forces a redraw.
     */
    private var shouldUpdate = false
    var zodiacSignIndex: Int = 0
        set(value) {
            field = value
            shouldUpdate = true
        }
    /**
     * Reused for every date check instead of allocating a Calendar per call.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Empty until the first render, so it never matches a real date and the first check always
     * asks for an update.
     */
    private var textureDate = ""
    var predictionText: String = ""
        set(value) {
            field = value
            shouldUpdate = true
        }

    override fun getLayoutId() =
        R.layout.bamboolivewallpaper_horoscope

    override fun isUpdateNeeded() =
        // Update if text has changed or if we move to a new day
        shouldUpdate || textureDate != getCurrentDateString()

    override fun updateLayout(rootLayout: ViewGroup) {
        val zodiacImage = rootLayout.findViewById<ImageView>(R.id.zodiacImage)
        val zodiacName = rootLayout.findViewById<TextView>(R.id.zodiacName)
        val horoscopeText = rootLayout.findViewById<TextView>(R.id.horoscopeText)
        val zodiacInfo = HoroscopeInfo.getZodiacInfo(zodiacSignIndex)

        // Set zodiac image resource
        val zodiacImageResource = HoroscopeIcons.getIconResource(zodiacSignIndex)
        zodiacImage.setImageResource(zodiacImageResource)

        // Set horoscope texts
        zodiacName.text = zodiacInfo.name
        horoscopeText.text = predictionText

        // Justify text if running on API 26 or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            horoscopeText.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        } else {
            horoscopeText.gravity = Gravity.CENTER
        }

        if (isPreviewMode) {
            // Make horoscope provider notice visible
            rootLayout.findViewById<View>(R.id.providerLayout).visibility = View.VISIBLE
        } else {
            // This layout is not visible in live mode, but it still takes up layout space, so we must use INVISIBLE
            rootLayout.findViewById<View>(R.id.providerLayout).visibility = View.INVISIBLE
        }

        // Set date of this rendered texture
        textureDate = getCurrentDateString()
        // We don't need to update until next time text changes
        shouldUpdate = false
    }

    private fun getCurrentDateString(): String {
        calendar.timeInMillis = System.currentTimeMillis()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so +1 gives 1 to 12. Fields are not zero-padded. The
        // string is only compared for equality.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        return "$year-$month-$day"
    }
}
