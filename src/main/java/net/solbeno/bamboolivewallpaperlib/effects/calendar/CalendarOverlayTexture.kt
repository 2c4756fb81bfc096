/*
 * Supplies the calendar overlay layout as a texture built at the width and height it is given.
 */
package net.solbeno.bamboolivewallpaperlib.effects.calendar

import net.solbeno.bamboolivewallpaperlib.R
import net.solbeno.bamboolivewallpaperlib.renderer.LayoutTexture

class CalendarOverlayTexture(layoutWidth: Int, layoutHeight: Int) : LayoutTexture(layoutWidth, layoutHeight) {
    override fun getLayoutId(): Int {
        return R.layout.bamboolivewallpaper_calendar2_overlay
    }
}
