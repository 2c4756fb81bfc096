/*
 * Stores a few app-wide flags and the chosen horoscope zodiac sign in one private
 * SharedPreferences file named after the app_name string. Each getter reads through the get
 * operator with its own default, and each setter writes with apply(), which updates memory at once
 * and writes to disk in the background.
 */
package net.solbeno.wallpaperboard.common

import android.content.Context
import android.content.SharedPreferences

import net.solbeno.wallpaperboard.nature.R

object BoardPreferences {

    private const val PREF_IS_TOS_ACCEPTED = "IsTosAccepted"
    private const val PREF_SHOULD_ASK_FEEDBACK = "ShouldAskFeedback"
    private const val PREF_SHOULD_SHOW_HOROSCOPE_DISCLAIMER = "ShouldShowHoroscopeDisclaimer"
    private const val PREF_HOROSCOPE_EFFECT_ZODIAC_SIGN = "HoroscopeEffectZodiacSign"

    private val DEFAULT_HOROSCOPE_EFFECT_ZODIAC_SIGN: Int = 0

    fun getName(context: Context): String {
        return context.getString(R.string.app_name)
    }

    val mode: Int
        get() = Context.MODE_PRIVATE

    /**
     * Indexed access, BoardPreferences[context], opens the same file for every caller; changing
     * app_name would point all flags at a new, empty file and reset them to their defaults.
     */
    operator fun get(context: Context): SharedPreferences {
        return context.getSharedPreferences(getName(context), mode)
    }

    fun isTosAccepted(context: Context): Boolean {
        return BoardPreferences[context].getBoolean(PREF_IS_TOS_ACCEPTED, false)
    }

    /**
     * There is no setter back to false, so once accepted this stays true until the app data is
     * cleared.
     */
    fun setTosAccepted(context: Context) {
        BoardPreferences[context].edit().putBoolean(PREF_IS_TOS_ACCEPTED, true).apply()
    }

    fun showAskFeedback(context: Context): Boolean {
        return BoardPreferences[context].getBoolean(PREF_SHOULD_ASK_FEEDBACK, true)
    }

    fun dontShowAskFeedback(context: Context) {
        BoardPreferences[context].edit().putBoolean(PREF_SHOULD_ASK_FEEDBACK, false).apply()
    }

    fun shouldShowHoroscopeDisclaimer(context: Context): Boolean {
        return BoardPreferences[context].getBoolean(PREF_SHOULD_SHOW_HOROSCOPE_DISCLAIMER, true)
    }

    fun setShowHoroscopeDisclaimer(context: Context, show: Boolean) {
        BoardPreferences[context].edit().putBoolean(PREF_SHOULD_SHOW_HOROSCOPE_DISCLAIMER, show)
            .apply()
    }

    /**
     * Returns 0 when no sign has been stored yet.
     */
    fun getHoroscopeEffectZodiacSign(context: Context): Int {
        return BoardPreferences[context].getInt(
            PREF_HOROSCOPE_EFFECT_ZODIAC_SIGN,
            DEFAULT_HOROSCOPE_EFFECT_ZODIAC_SIGN
        )
    }

    fun setHoroscopeEffectZodiacSign(context: Context, zodiacSignIndex: Int) {
        BoardPreferences[context].edit().putInt(
            PREF_HOROSCOPE_EFFECT_ZODIAC_SIGN,
            zodiacSignIndex
        ).apply()
    }
}
