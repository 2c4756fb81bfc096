/*
 * Renders the horoscope overlay layout as a texture whose overlay view is filled with a single
 * colour.
 */
package net.solbeno.bamboolivewallpaperlib.effects.horoscope

import android.view.View
import android.view.ViewGroup
import net.solbeno.bamboolivewallpaperlib.R
import net.solbeno.bamboolivewallpaperlib.renderer.LayoutTexture

class HoroscopeOverlayTexture(layoutWidth: Int,
                              layoutHeight: Int,
                              private val overlayColor: Int = 0x99303030.toInt())
    : LayoutTexture(layoutWidth, layoutHeight)
{
    override fun getLayoutId() =
        R.layout.bamboolivewallpaper_horoscope_overlay

    override fun updateLayout(rootLayout : ViewGroup) {
        // The base update runs first, then the colour is applied to the overlay view; the default
        // colour literal needs toInt() because it exceeds the Int range.
        super.updateLayout(rootLayout)
        rootLayout.findViewById<View>(R.id.bamboolivewallpaper_horoscope_overlay).setBackgroundColor(overlayColor)
    }
}
