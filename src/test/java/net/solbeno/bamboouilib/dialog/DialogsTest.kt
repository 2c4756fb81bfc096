/*
 * Shows each dialog in a Robolectric activity and checks its text, its links and what its buttons
 * do. HoroscopeDisclaimerDialog is a support fragment shown through the fragment manager, so its
 * views come from dialog.view and the looper must run to commit it. TosDialog and InfoDialog show
 * platform AlertDialogs, which are found through ShadowAlertDialog and their android.R.id.message
 * view. Links are tested by calling their spans' onClick directly.
 */
package net.solbeno.bamboouilib.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.graphics.Color
import android.support.v7.app.AppCompatActivity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.widget.TextView
import net.solbeno.bamboouilib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogsTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun messageOf(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)

    @Test
    fun horoscopeDisclaimerShowsLinkInAccentAndOkDismisses() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The AppCompat theme has to be set before setup runs onCreate, because AppCompatActivity
        // refuses to start without one.
        controller.get().setTheme(R.style.Theme_AppCompat_Light)
        val appCompatActivity = controller.setup().get()
        var dismissed = false
        val dialog = HoroscopeDisclaimerDialog.newInstance(Color.RED)
        dialog.dismissedListener = { dismissed = true }
        dialog.show(appCompatActivity.supportFragmentManager, "disclaimer")
        // Showing a DialogFragment commits a transaction that runs only when the main looper is
        // idled.
        ShadowLooper.idleMainLooper()

        val message = dialog.view!!.findViewById<TextView>(R.id.message)
        val text = message.text as Spanned
        assertEquals(1, text.getSpans(0, text.length, URLSpan::class.java).size)
        // The color passed to newInstance becomes the link color: Color.RED goes in and comes back
        // as the default link text color.
        assertEquals(Color.RED, message.linkTextColors.defaultColor)

        dialog.view!!.findViewById<TextView>(R.id.okButton).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(dismissed)
        // The OK button both calls dismissedListener and removes the fragment.
        assertFalse(dialog.isAdded)

        // Dismissed by the back key instead, it is removed too.
        val cancelled = HoroscopeDisclaimerDialog.newInstance(Color.RED)
        cancelled.show(appCompatActivity.supportFragmentManager, "disclaimer")
        ShadowLooper.idleMainLooper()
        // No dismissedListener is set on this instance, so only the removal is checked.
        cancelled.dialog.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertFalse(cancelled.isAdded)
    }

    @Test
    fun tosDialogAcceptsAndReportsLinkWithoutBrowser() {
        var accepted = false
        val errors = mutableListOf<Throwable>()
        TosDialog().show(activity, "Board terms", android.R.color.holo_green_dark, { accepted = true }, { errors.add(it) })
        val dialog = latestDialog()
        val text = messageOf(dialog).text as Spanned
        assertTrue(text.toString().startsWith("Board terms"))

        // With activity checking on, a startActivity call that nothing resolves throws
        // ActivityNotFoundException, as on a device without a browser.
        shadowOf(activity.application).checkActivities(true)
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(2, links.size)
        links[0].onClick(messageOf(dialog))
        // The exception reaches the error callback instead of escaping onClick, and following a
        // link does not count as accepting.
        assertTrue(errors.single() is ActivityNotFoundException)
        assertFalse(accepted)

        // Acceptance comes only from the positive button; the looper is idled before the flag is
        // checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(accepted)
    }

    @Test
    fun tosDialogLinkOpensBrowser() {
        // The error callback rethrows, so a failure to start the browser fails the test.
        TosDialog().show(activity, "Board terms", android.R.color.holo_green_dark, {}, { throw it })
        val text = messageOf(latestDialog()).text as Spanned
        // The second link's target is the privacy policy string resource, read back as the started
        // intent's data.
        text.getSpans(0, text.length, ClickableSpan::class.java)[1].onClick(messageOf(latestDialog()))
        assertEquals(activity.getString(R.string.bambooUiTosDialogPrivacyPolicy),
                shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun infoDialogShowsMessageKeywordsAndId() {
        // The three strings fill the message resource in order: message, keywords, then id.
        InfoDialog().show(activity, "Shot at dawn", "nature, forest", "w42", android.R.color.holo_green_dark)
        assertEquals(activity.getString(R.string.bambooUiInfoDialogMessage, "Shot at dawn", "nature, forest", "w42"),
                messageOf(latestDialog()).text.toString())
    }
}
