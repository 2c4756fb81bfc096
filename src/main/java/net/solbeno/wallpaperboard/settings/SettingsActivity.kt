package net.solbeno.wallpaperboard.settings

import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceFragment

import net.solbeno.bamboolivewallpaperlib.LiveWallpaperPreferences
import net.solbeno.wallpaperboard.nature.R

class SettingsActivity : PreferenceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentManager.beginTransaction()
                .replace(android.R.id.content, MainPreferenceFragment())
                .commit()
    }

    class MainPreferenceFragment : PreferenceFragment() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            preferenceManager.apply {
                // Set the file name and mode before inflating the XML so the preferences read and
                // write the live wallpaper library's file, where the calendar effect reads its delay.
                sharedPreferencesName = LiveWallpaperPreferences.getName()
                sharedPreferencesMode = LiveWallpaperPreferences.getMode()
            }
            addPreferencesFromResource(R.xml.settings)

            val showDelayPref = findPreference("CalendarEffectShowDelay")
            showDelayPref.setDefaultValue(LiveWallpaperPreferences.DEFAULT_CALENDAR_EFFECT_SHOW_DELAY.toString())
            // The summary shows the stored delay, falling back to the library default when nothing
            // is saved yet; a stored 300 reads "300 ms".
            showDelayPref.summary = preferenceManager.sharedPreferences.getInt(
                    LiveWallpaperPreferences.PREF_CALENDAR_EFFECT_SHOW_DELAY,
                    LiveWallpaperPreferences.DEFAULT_CALENDAR_EFFECT_SHOW_DELAY).toString() + " ms"
            // Keep the summary in sync with the newly chosen delay
            showDelayPref.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                    // Stored as the Int that the summary and the calendar effect read; an empty
                    // entry is refused.
                    val delay = newValue.toString().toIntOrNull() ?: return false
                    preference.sharedPreferences.edit().putInt(LiveWallpaperPreferences.PREF_CALENDAR_EFFECT_SHOW_DELAY, delay).apply()
                    preference.summary = newValue.toString() + " ms"
                    // Returning true lets the preference take the new text; false would throw away
                    // the user's choice.
                    return true
                }
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}
