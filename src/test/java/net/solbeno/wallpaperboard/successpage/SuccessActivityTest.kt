/*
 * Launches the success page for a wallpaper URL and walks its rating and feedback flow. visible()
 * reports which of the three panels shows, and analytics() reduces the FirebaseAnalytics log to
 * event names. In the second test the feedback answer is stored in BoardPreferences, so each
 * launch there depends on what the launch before it left behind.
 */
package net.solbeno.wallpaperboard.successpage

import android.content.Intent
import android.view.View
import android.widget.ImageView
import net.solbeno.bamboomodellib.awaitCondition
import net.solbeno.bamboouilib.R.id.feedbackNo
import net.solbeno.bamboouilib.R.id.feedbackYes
import net.solbeno.bamboouilib.R.id.likeNo
import net.solbeno.bamboouilib.R.id.likeYes
import net.solbeno.bamboouilib.R.id.rateYes
import net.solbeno.wallpaperboard.common.BoardPreferences
import net.solbeno.wallpaperboard.nature.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SuccessActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val url = "android.resource://net.solbeno.wallpaperboard.nature/drawable/sample_wallpaper_meadow"

    /**
     * Runs before each test, because TrackerTest shows that events reach the FirebaseAnalytics log
     * only after the terms are accepted.
     */
    @Before
    fun acceptTerms() = BoardPreferences.setTosAccepted(app)

    private fun launch(): SuccessActivity {
        val intent = Intent(app, SuccessActivity::class.java).putExtra(SuccessActivity.EXTRA_URL, url)
        return Robolectric.buildActivity(SuccessActivity::class.java, intent).setup().get()
    }

    /**
     * Reports the feedback, thank-you and promo panels in that order; for example, [true, false,
     * false] means only the question shows.
     */
    private fun SuccessActivity.visible() = listOf(R.id.feedbackView, R.id.thankYouLayout, R.id.promoLayout)
            .map { findViewById<View>(it).visibility == View.VISIBLE }

    private fun SuccessActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Keeps only the first word of each message, the event name; "preview_background
     * Bundle[{id=42}]" becomes "preview_background".
     */
    private fun analytics() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg.substringBefore(" ") }

    @Test
    fun likingAndRatingThanksAndStopsAskingAndTheCloseArrowExits() {
        val activity = launch()
        // Waits until the background loaded from the URL is shown.
        awaitCondition { activity.findViewById<ImageView>(R.id.background).drawable != null }
        assertEquals(listOf(true, false, false), activity.visible())

        activity.click(likeYes)
        activity.click(rateYes)
        assertEquals(listOf(false, true, false), activity.visible())
        assertFalse(BoardPreferences.showAskFeedback(app))
        // Rating opens the store page of the app's own package.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("market://details?id=net.solbeno.wallpaperboard.nature"))

        // The home item is the close arrow, and pressing it finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
        assertEquals(listOf("review_yes", "rate", "review_exit"), analytics())
    }

    @Test
    fun decliningExitsAndAsksAgainWhileGivingFeedbackStopsAskingAndThePromoFollows() {
        val declined = launch()
        declined.click(likeNo)
        declined.click(feedbackNo)
        assertTrue(declined.isFinishing)
        // Declining to give feedback keeps the question on for the next launch.
        assertTrue(BoardPreferences.showAskFeedback(app))

        val answered = launch()
        answered.click(likeNo)
        answered.click(feedbackYes)
        assertEquals(listOf(false, true, false), answered.visible())
        // Giving feedback turns the question off, which is why the next launch opens straight on
        // the promo.
        assertFalse(BoardPreferences.showAskFeedback(app))

        val promo = launch()
        assertEquals(listOf(false, false, true), promo.visible())
        promo.click(R.id.promoLogo)
        promo.click(R.id.promoBanner)
        val store = "market://details?id=net.solbeno.android&referrer=utm_source%3Dnet.solbeno.wallpaperboard.nature%26utm_campaign%3Dwallpaperboard_nature"
        // Each nextStartedActivity call takes the next started intent, so this checks the logo's
        // intent and then the banner's.
        assertEquals(listOf(store, store), listOf(shadowOf(promo).nextStartedActivity.dataString, shadowOf(promo).nextStartedActivity.dataString))
        // Lists the events of all three launches in order, including the exit logged by the first.
        assertEquals(listOf("review_no", "review_exit", "review_no", "give_feedback", "promo_success", "promo_success"), analytics())
    }
}
