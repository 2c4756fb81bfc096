/*
 * Maps an effect id string to a new Effect bound to the given renderer, passing the preview flag
 * to the effects that take one and reading the horoscope sign from board preferences.
 */
package net.solbeno.wallpaperboard.livewallpaper

import android.content.Context
import net.solbeno.bamboolivewallpaperlib.LiveWallpaperPreferences
import net.solbeno.bamboolivewallpaperlib.effects.Effect
import net.solbeno.bamboolivewallpaperlib.effects.EmptyEffect
import net.solbeno.bamboolivewallpaperlib.effects.RippleEffect
import net.solbeno.bamboolivewallpaperlib.effects.VideoFadeEffect
import net.solbeno.bamboolivewallpaperlib.effects.calendar.CalendarEffect
import net.solbeno.bamboolivewallpaperlib.effects.horoscope.HoroscopeEffect
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboolivewallpaperlib.util.TextResourceReader
import net.solbeno.wallpaperboard.common.BoardPreferences

class EffectFactory {

    fun createEffect(effectId: String, renderer: LiveWallpaperRenderer, context: Context, isPreview: Boolean): Effect {
        // Each call builds a fresh instance, so the horoscope sign is read at creation time; an id
        // with no branch throws IllegalArgumentException instead of falling back.
        return when(effectId) {
            "EmptyEffect" -> EmptyEffect(renderer)
            // The library's default id and "CalendarEffect" both produce a CalendarEffect.
            LiveWallpaperPreferences.DEFAULT_EFFECT_ID, "CalendarEffect" -> CalendarEffect(renderer, TextResourceReader(), isPreview)
            "HoroscopeEffect" ->
                HoroscopeEffect(
                    renderer,
                    BoardPreferences.getHoroscopeEffectZodiacSign(context),
                    TextResourceReader(),
                    isPreview
                )
            "RippleEffect" -> RippleEffect(renderer)
            // In preview the video fade is kept always visible.
            VideoFadeEffect.ID -> VideoFadeEffect(renderer, TextResourceReader(), isAlwaysVisible = isPreview)
            else -> throw IllegalArgumentException("Cannot create effect $effectId")
        }
    }

}
