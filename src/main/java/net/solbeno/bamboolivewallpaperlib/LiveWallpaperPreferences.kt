/*
 * Keeps the wallpaper URL, effect id, help-text flag and calendar delay in one private
 * SharedPreferences file named after this object's qualified name. Setters write through apply(),
 * so the disk write is asynchronous. Getters return a default when a key is absent.
 */
package net.solbeno.bamboolivewallpaperlib

import android.content.Context
import android.content.SharedPreferences

/**
 * Contains preferences specific to this wallpaper service.
 */
object LiveWallpaperPreferences {

    /**
     * Each key is the qualified name plus a suffix, which keeps it distinct from other entries.
     */
    private val PREF_WALLPAPER_URL = LiveWallpaperPreferences::class.qualifiedName + ".WallpaperUrl"
    private val PREF_EFFECT_ID = LiveWallpaperPreferences::class.qualifiedName + ".EffectId"
    val DEFAULT_EFFECT_ID= "DefaultEffect"
    private val PREF_SHOULD_SHOW_HELP_TEXT = LiveWallpaperPreferences::class.qualifiedName + ".ShouldShowHelpText"

    // Stores the delay before the calendar effect is shown.
    val PREF_CALENDAR_EFFECT_SHOW_DELAY = LiveWallpaperPreferences::class.qualifiedName + ".CalendarEffectShowDelay"
    val DEFAULT_CALENDAR_EFFECT_SHOW_DELAY = 200

    fun getName(): String? {
        return LiveWallpaperPreferences::class.qualifiedName
    }

    fun getMode(): Int {
        return Context.MODE_PRIVATE
    }

    fun get(context: Context): SharedPreferences {
        return context.getSharedPreferences(getName(), getMode())
    }

    fun setWallpaperUrl(context: Context, url: String) {
        get(context).edit().putString(PREF_WALLPAPER_URL, url).apply()
    }

    fun setEffectId(context: Context, effectId: String) {
        get(context).edit().putString(PREF_EFFECT_ID, effectId).apply()
    }

    fun getWallpaperUrl(context: Context): String {
        // Returns an empty string until a URL is stored; the !! holds because the default passed
        // in is non-null.
        return get(context).getString(PREF_WALLPAPER_URL, "")!!
    }

    fun getEffectId(context: Context): String {
        return get(context).getString(PREF_EFFECT_ID, DEFAULT_EFFECT_ID)!!
    }

    fun shouldShowHelpText(context: Context): Boolean {
        // Defaults to true, so help text shows until false is stored.
        return get(context).getBoolean(PREF_SHOULD_SHOW_HELP_TEXT, true)
    }

    fun setShowHelpText(context: Context, show: Boolean) {
        get(context).edit().putBoolean(PREF_SHOULD_SHOW_HELP_TEXT, show).apply()
    }

    fun getCalendarEffectShowDelay(context: Context): Int {
        // Falls back to 200 when no delay has been stored under the public key.
        return get(context).getInt(PREF_CALENDAR_EFFECT_SHOW_DELAY, DEFAULT_CALENDAR_EFFECT_SHOW_DELAY)
    }
}
