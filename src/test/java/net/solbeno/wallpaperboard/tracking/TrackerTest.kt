/*
 * Posts two tracking events on the shared event bus, first before and then after the terms are
 * accepted. It then reads what each analytics library logged under its tag. The expected lines
 * show which libraries stay silent until acceptance and how each one formats the same two events.
 */
package net.solbeno.wallpaperboard.tracking

import net.solbeno.wallpaperboard.common.BoardPreferences
import net.solbeno.wallpaperboard.common.EventBus
import net.solbeno.wallpaperboard.tracking.events.HasSolbenoEvent
import net.solbeno.wallpaperboard.tracking.events.PreviewBackgroundEvent
import net.solbeno.wallpaperboard.tracking.events.TosStatusUpdatedEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TrackerTest {

    /**
     * Keeps only the message text of each log entry under the tag.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private fun postEvents() {
        EventBus.INSTANCE.bus.post(PreviewBackgroundEvent("42"))
        EventBus.INSTANCE.bus.post(HasSolbenoEvent())
    }

    @Test
    fun eventsReachTheAnalyticsOnlyAfterTheTermsAreAccepted() {
        postEvents()
        // Before acceptance nothing reaches Firebase, Answers or Google Analytics, and Appsee is
        // only opted out.
        for (tag in listOf("FirebaseAnalytics", "Answers", "GoogleAnalytics")) assertEquals(emptyList<String>(), logs(tag))
        assertEquals(listOf("setOptOutStatus true"), logs("Appsee"))

        // Acceptance is stored first and then announced on the bus, so the tracker finds it
        // accepted when it handles the event.
        BoardPreferences.setTosAccepted(RuntimeEnvironment.getApplication())
        EventBus.INSTANCE.bus.post(TosStatusUpdatedEvent())
        postEvents()

        assertEquals(listOf("preview_background Bundle[{id=42}]", "has_solbeno Bundle[{}]"), logs("FirebaseAnalytics"))
        assertEquals(listOf("preview_background {id=42}", "has_solbeno {}"), logs("Answers"))
        // The Google Analytics screen name stays empty; the preview goes under category ui_event
        // with its id as the label "id=42;", and has_solbeno goes under category event with an
        // empty label.
        assertEquals(listOf("screen= {action=preview_background, category=ui_event, label=id=42;}",
                "screen= {action=has_solbeno, category=event, label=}"), logs("GoogleAnalytics"))
        // Appsee is opted back in; the preview reaches it as a screen action, while has_solbeno
        // reaches it as an event.
        assertEquals(listOf("setOptOutStatus true", "setOptOutStatus false", "addScreenAction preview_background",
                "addEvent has_solbeno {}"), logs("Appsee"))
    }
}
