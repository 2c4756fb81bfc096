/*
 * Plugs the calendar into the fade-and-scale effect base. It passes its settings through under the
 * id "CalendarEffect", names its two textures by key, and builds a month page texture plus an
 * overlay texture when asked.
 */
package net.solbeno.bamboolivewallpaperlib.effects.calendar

import android.content.Context
import net.solbeno.bamboolivewallpaperlib.R
import net.solbeno.bamboolivewallpaperlib.effects.FadeAndScaleEffect
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboolivewallpaperlib.util.TextResourceReader

class CalendarEffect(
        renderer: LiveWallpaperRenderer,
        textResourceReader: TextResourceReader,
        isAlwaysVisible: Boolean = false,
        isHiddenWhenInvisible: Boolean = true,
        isAutoHideEnabled: Boolean = true,
        autoHideTimeoutSeconds: Int = 3
) : FadeAndScaleEffect(
        effectId = "CalendarEffect",
        renderer = renderer,
        textResourceReader = textResourceReader,
        isAlwaysVisible = isAlwaysVisible,
        isHiddenWhenInvisible = isHiddenWhenInvisible,
        isAutoHideEnabled = isAutoHideEnabled,
        autoHideTimeoutSeconds = autoHideTimeoutSeconds
) {
    /**
     * Keys start with this class's fully qualified name, so they cannot collide with keys built
     * the same way in other classes.
     */
    override val IMAGE = "${CalendarEffect::class.qualifiedName}.CALENDAR_IMAGE"
    override val OVERLAY_IMAGE = "${CalendarEffect::class.qualifiedName}.CALENDAR_OVERLAY"

    override fun createImageTexture() = CalendarMonthTexture()
    /**
     * The overlay is sized to the renderer's viewport as it is at the moment of this call.
     */
    override fun createOverlayImageTexture() = CalendarOverlayTexture(renderer.viewportWidth, renderer.viewportHeight)
    override fun getHelpText(context: Context): String = context.getString(R.string.bambooLiveWallpaperCalendarEffectHelpText)
}
