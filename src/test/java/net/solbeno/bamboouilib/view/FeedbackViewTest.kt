/*
 * Drives FeedbackView's question flow inside a bare Robolectric activity. Each test clicks answer
 * buttons, checks which of the three question layouts is visible, and checks the order in which
 * the six listeners fired. It then inspects the intent the view started. Every listener appends
 * its own name to heard, so one list comparison checks both which callbacks ran and their order.
 */
package net.solbeno.bamboouilib.view

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import net.solbeno.bamboouilib.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedbackViewTest {

    /**
     * setup() takes the activity through its lifecycle, so the view gets a window, and packageName
     * is available for the store-page assertion.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val heard = mutableListOf<String>()
    /**
     * JUnit builds a new test instance for each test, so each test gets its own view and an empty
     * heard list.
     */
    private val view = FeedbackView(activity).apply {
        feedbackEmail = "feedback@example.com"
        appName = "Nature Wallpapers"
        likeYesListener = { heard.add("likeYes") }
        likeNoListener = { heard.add("likeNo") }
        rateYesListener = { heard.add("rateYes") }
        rateNoListener = { heard.add("rateNo") }
        feedbackYesListener = { heard.add("feedbackYes") }
        feedbackNoListener = { heard.add("feedbackNo") }
        activity.setContentView(this)
    }

    private fun click(id: Int) = view.findViewById<View>(id).performClick()

    /**
     * The three layouts are checked in a fixed order. For example, after likeYes the result is
     * [rateQuestionLayout], because the like question hides and the rate question shows.
     */
    private fun shown() = listOf(R.id.likeQuestionLayout, R.id.rateQuestionLayout, R.id.feedbackQuestionLayout)
            .filter { view.findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun likeLeadsToRateWhichOpensThisAppsStorePage() {
        assertEquals(listOf(R.id.likeQuestionLayout), shown())
        click(R.id.likeYes)
        assertEquals(listOf(R.id.rateQuestionLayout), shown())
        // Both rate answers are clicked, so heard must record them in click order after likeYes.
        click(R.id.rateYes)
        click(R.id.rateNo)
        assertEquals(listOf("likeYes", "rateYes", "rateNo"), heard)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link's id query parameter must be this app's own package name.
        assertEquals(activity.packageName, store.data!!.getQueryParameter("id"))
    }

    @Test
    fun dislikeLeadsToFeedbackWhichStartsAnEmail() {
        click(R.id.likeNo)
        assertEquals(listOf(R.id.feedbackQuestionLayout), shown())
        click(R.id.feedbackYes)
        click(R.id.feedbackNo)
        assertEquals(listOf("likeNo", "feedbackYes", "feedbackNo"), heard)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The email intent is not started directly; it travels inside the chooser's EXTRA_INTENT.
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The part of the data URI after the scheme is the configured feedback address.
        assertEquals("feedback@example.com", email.data!!.schemeSpecificPart)
        assertEquals("Nature Wallpapers", email.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
