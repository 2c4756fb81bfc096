/*
 * Maps a zodiac sign index to a white sign drawable, falling back to the first entry for indexes
 * outside the table.
 */
package net.solbeno.bamboolivewallpaperlib.effects.horoscope

import net.solbeno.bamboolivewallpaperlib.R

object HoroscopeIcons {
    /**
     * The order defines the index mapping: 0 is Aquarius, 1 Pisces, and so on through 11 for
     * Capricorn, so callers' indexes must follow this order.
     */
    private val icons = intArrayOf(
            R.drawable.bamboolivewallpaper_horoscope_aquarius_white,
            R.drawable.bamboolivewallpaper_horoscope_pisces_white,
            R.drawable.bamboolivewallpaper_horoscope_aries_white,
            R.drawable.bamboolivewallpaper_horoscope_taurus_white,
            R.drawable.bamboolivewallpaper_horoscope_gemini_white,
            R.drawable.bamboolivewallpaper_horoscope_cancer_white,
            R.drawable.bamboolivewallpaper_horoscope_leo_white,
            R.drawable.bamboolivewallpaper_horoscope_virgo_white,
            R.drawable.bamboolivewallpaper_horoscope_libra_white,
            R.drawable.bamboolivewallpaper_horoscope_scorpio_white,
            R.drawable.bamboolivewallpaper_horoscope_sagittarius_white,
            R.drawable.bamboolivewallpaper_horoscope_capricorn_white)

    fun getIconResource(zodiacIndex : Int) : Int {
        // Example: -1 or 12 both return icons[0], the Aquarius drawable, instead of throwing an
        // out-of-bounds exception.
        return if (zodiacIndex < 0 || zodiacIndex >= icons.size) {
            // If an invalid zodiac index was given, use first icon in resource array
            icons[0]
        } else {
            // Return icon specified by given zodiac index
            icons[zodiacIndex]
        }
    }
}
