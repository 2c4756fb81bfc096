/*
 * Drives the settings screen's calendar show-delay preference through its edit dialog. It checks
 * that the summary, the stored value and a freshly built settings screen all agree, and that an
 * empty entry leaves the stored delay unchanged.
 */
package net.solbeno.wallpaperboard.settings

import android.app.AlertDialog
import android.preference.EditTextPreference
import android.preference.PreferenceFragment
import net.solbeno.bamboolivewallpaperlib.LiveWallpaperPreferences
import net.solbeno.bamboomodellib.awaitCondition
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private fun settings(): PreferenceFragment {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The settings fragment is placed in the activity's content view.
        return activity.fragmentManager.findFragmentById(android.R.id.content) as PreferenceFragment
    }

    /**
     * Relies on the show delay being the first preference on the screen.
     */
    private val PreferenceFragment.showDelay get() = preferenceScreen.getPreference(0) as EditTextPreference

    /** Opens the preference's dialog, types the text and presses OK. */
    private fun PreferenceFragment.enter(preference: EditTextPreference, text: String) {
        // performClick opens the preference's edit dialog, which the next lines fill in and
        // confirm.
        preference.performClick(preferenceScreen)
        preference.editText.setText(text)
        (preference.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits until the dialog is dismissed, so the entry has been handled before the caller
        // asserts.
        awaitCondition { preference.dialog == null }
    }

    @Test
    fun chosenShowDelayIsTheOneTheSummaryShowsAndTheCalendarEffectReads() {
        val settings = settings()
        val preference = settings.showDelay
        // 200 ms is the delay before anything is chosen.
        assertEquals("200 ms", preference.summary)

        settings.enter(preference, "350")

        assertEquals("350 ms", preference.summary)
        assertEquals(350, LiveWallpaperPreferences.getCalendarEffectShowDelay(RuntimeEnvironment.getApplication()))
        // A newly built activity shows 350 ms, so the summary comes from the stored value and not
        // only from the edit just made.
        assertEquals("350 ms", settings().showDelay.summary)

        // An empty entry is refused and leaves the delay as it was.
        settings.enter(preference, "")
        assertEquals("350 ms", preference.summary)
        assertEquals(350, LiveWallpaperPreferences.getCalendarEffectShowDelay(RuntimeEnvironment.getApplication()))
    }
}
