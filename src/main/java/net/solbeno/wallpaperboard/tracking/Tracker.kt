/*
 * Forwards the app's analytics events from the shared Otto bus to Firebase Analytics, Appsee,
 * Fabric Answers and Google Analytics, but only while BoardPreferences says the terms of service
 * are accepted. Each subscribed handler copies its event's fields into a Bundle and passes it,
 * with the event's name, to reportUiEvent or reportEvent. Those two check the TOS flag on every
 * call and send the same name and Bundle to all four backends. The Bundle is reshaped for each
 * backend: a map for Appsee, string attributes for Answers and one "key=value;" label for Google
 * Analytics. A separate handler keeps Appsee's opt-out status in step with the TOS flag.
 */
package net.solbeno.wallpaperboard.tracking

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.appsee.Appsee
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.otto.Subscribe

import net.solbeno.wallpaperboard.common.BoardPreferences
import net.solbeno.wallpaperboard.common.EventBus
import net.solbeno.wallpaperboard.nature.R
import net.solbeno.wallpaperboard.tracking.events.AppOpenEvent
import net.solbeno.wallpaperboard.tracking.events.BottomPromoBrowseEvent
import net.solbeno.wallpaperboard.tracking.events.DoesntHaveSolbenoEvent
import net.solbeno.wallpaperboard.tracking.events.GiveFeedbackEvent
import net.solbeno.wallpaperboard.tracking.events.HasSolbenoEvent
import net.solbeno.wallpaperboard.tracking.events.InstallReferrerEvent
import net.solbeno.wallpaperboard.tracking.events.PreviewBackgroundEvent
import net.solbeno.wallpaperboard.tracking.events.PromoBrowseEvent
import net.solbeno.wallpaperboard.tracking.events.PromoSuccessEvent
import net.solbeno.wallpaperboard.tracking.events.RateEvent
import net.solbeno.wallpaperboard.tracking.events.ReviewExitEvent
import net.solbeno.wallpaperboard.tracking.events.ReviewNoEvent
import net.solbeno.wallpaperboard.tracking.events.ReviewYesEvent
import net.solbeno.wallpaperboard.tracking.events.SetLiveWallpaperEvent
import net.solbeno.wallpaperboard.tracking.events.SetLiveWallpaperFailureEvent
import net.solbeno.wallpaperboard.tracking.events.SetLiveWallpaperSuccessEvent
import net.solbeno.wallpaperboard.tracking.events.SetStaticWallpaperEvent
import net.solbeno.wallpaperboard.tracking.events.TosStatusUpdatedEvent

/**
 * Creating an instance registers it on the shared bus, so every live instance receives and
 * forwards each event on its own, and two instances would report everything twice.
 */
class Tracker(val context: Context) {

    companion object {
        private const val TAG = "Tracker"

        /**
         * Static so that callers without a Tracker can report; the exception always goes to
         * Crashlytics whatever the TOS state, and goes to Logcat as well only when isDebug is
         * true.
         */
        fun logException(exception: Throwable, message: String = "Exception") {
            Crashlytics.logException(exception)
            if (isDebug()) {
                Log.e(TAG, message, exception)
            }
        }

        private fun isDebug(): Boolean {
            return false
        }
    }

    private val firebaseTracker: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    /**
     * Assigned in init from the XML tracker configuration, before the bus registration that lets
     * handlers run.
     */
    private val googleAnalyticsTracker: com.google.android.gms.analytics.Tracker

    init {
        val googleAnalytics = GoogleAnalytics.getInstance(context)
        googleAnalyticsTracker = googleAnalytics.newTracker(R.xml.google_analytics_global_tracker)
        googleAnalyticsTracker.setScreenName("")
        // Otto dispatches by parameter type, so each onAnalyticsEvent overload receives only its
        // own event class; events can arrive from here on, which is why the Google Analytics
        // tracker is built first.
        EventBus.INSTANCE.bus.register(this)
        // Called directly rather than through the bus, to set Appsee's opt-out from the stored TOS
        // state at startup; the handler ignores its argument, so null is accepted.
        onTosEvent(null)
    }

    @Subscribe
    fun onTosEvent(event: TosStatusUpdatedEvent?) {
        // Reads the preference instead of the event, so any TosStatusUpdatedEvent post re-syncs
        // Appsee; TOS not accepted, or debug, means opted out.
        Appsee.setOptOutStatus(!BoardPreferences.isTosAccepted(context) || isDebug())
    }

    @Subscribe
    fun onAnalyticsEvent(event: AppOpenEvent) {
        reportUiEvent(event.name, Bundle())
    }

    @Subscribe
    fun onAnalyticsEvent(event: PreviewBackgroundEvent) {
        val bundle = Bundle()
        bundle.putString("id", event.id)
        reportUiEvent(event.name, bundle)
    }

    @Subscribe
    fun onAnalyticsEvent(event: PromoBrowseEvent) {
        val bundle = Bundle()
        bundle.putString("layoutName", event.layoutName)
        reportUiEvent(event.name, bundle)
    }

    @Subscribe
    fun onAnalyticsEvent(event: BottomPromoBrowseEvent) {
        val bundle = Bundle()
        // Any type other than OPEN_SOLBENO_APP is reported as the Play Store action, so a new enum
        // value lands there too.
        bundle.putString("action",
                if (event.type == BottomPromoBrowseEvent.Type.OPEN_SOLBENO_APP)
                    "open_solbeno_app"
                else
                    "open_solbeno_playstore")
        reportUiEvent(event.name, bundle)
    }

    @Subscribe
    fun onAnalyticsEvent(event: SetStaticWallpaperEvent) {
        val bundle = Bundle()
        bundle.putString("id", event.id)
        bundle.putString("title", event.title)
        reportUiEvent(event.name, bundle)
    }

    @Subscribe
    fun onAnalyticsEvent(event: SetLiveWallpaperEvent) {
        val bundle = Bundle()
        bundle.putString("id", event.id)
        bundle.putString("title", event.title)
        bundle.putString("effectId", event.effectId)
        reportUiEvent(event.name, bundle)
    }

    @Subscribe
    fun onAnalyticsEvent(event: SetLiveWallpaperSuccessEvent) {
        reportUiEvent(event.name, Bundle())
    }

    @Subscribe
    fun onAnalyticsEvent(event: SetLiveWallpaperFailureEvent) {
        reportUiEvent(event.name, Bundle())
    }

    @Subscribe
    fun onAnalyticsEvent(event: RateEvent) {
        reportUiEvent(event.name, Bundle())
    }

    @Subscribe
    fun onAnalyticsEvent(event: GiveFeedbackEvent) {
        reportUiEvent(event.name, Bundle())
    }

    @Subscribe
    fun onAnalyticsEvent(event: ReviewYesEvent) {
        reportUiEvent(event.name, Bundle())
    }

    @Subscribe
    fun onAnalyticsEvent(event: ReviewNoEvent) {
        reportUiEvent(event.name, Bundle())
    }

    @Subscribe
    fun onAnalyticsEvent(event: ReviewExitEvent) {
        reportUiEvent(event.name, Bundle())
    }

    @Subscribe
    fun onAnalyticsEvent(event: PromoSuccessEvent) {
        reportUiEvent(event.name, Bundle())
    }

    /**
     * Routed through reportEvent rather than reportUiEvent, so Appsee gets it as an event with the
     * referrer attribute, and Google Analytics files it under category "event".
     */
    @Subscribe
    fun onAnalyticsEvent(event: InstallReferrerEvent) {
        val bundle = Bundle()
        bundle.putString("referrer", event.referrer)
        reportEvent(event.name, bundle)
    }

    @Subscribe
    fun onAnalyticsEvent(event: HasSolbenoEvent) {
        reportEvent(event.name, Bundle())
    }

    @Subscribe
    fun onAnalyticsEvent(event: DoesntHaveSolbenoEvent) {
        reportEvent(event.name, Bundle())
    }

    /**
     * Nothing is queued or retried when the check fails, so events fired before TOS acceptance are
     * lost.
     */
    private fun reportUiEvent(name: String, params: Bundle) {
        if (BoardPreferences.isTosAccepted(context) && !isDebug()) {
            firebaseTracker.logEvent(name, params)
            // Appsee gets only the name here; the Bundle's parameters reach the other three
            // backends but not Appsee for UI events.
            Appsee.addScreenAction(name)
            reportToFabric(name, params)
            reportToGoogleAnalytics(name, "ui_event", params)
        } else if (isDebug()) {
            Log.v(TAG, "name: $name; params:$params")
        }
    }

    private fun reportEvent(name: String, params: Bundle) {
        if (BoardPreferences.isTosAccepted(context) && !isDebug()) {
            firebaseTracker.logEvent(name, params)
            Appsee.addEvent(name, bundleToMap(params))
            reportToFabric(name, params)
            reportToGoogleAnalytics(name, "event", params)
        } else if (isDebug()) {
            Log.v(TAG, "name: $name; params:$params")
        }
    }

    /**
     * Values of any other type, null included, are left out of the map and each one causes a
     * Crashlytics report; an empty Bundle yields an empty map.
     */
    private fun bundleToMap(bundle: Bundle): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        for (key in bundle.keySet()) {
            val value = bundle.get(key)
            when (value) {
                is String, is Int, is Float, is Double, is Boolean ->  {
                    map[key] = value
                }
                else -> {
                    Crashlytics.logException(IllegalArgumentException("Unsupported type"))
                }
            }
        }
        return map
    }

    /**
     * Each accepted value is converted with toString, so an Int 3 becomes the attribute "3"; the
     * event is logged even when it has no attributes.
     */
    private fun reportToFabric(name: String, bundle: Bundle) {
        val event = CustomEvent(name)
        for (key in bundle.keySet()) {
            val value = bundle.get(key)
            when (value) {
                is String, is Int, is Float, is Double, is Boolean ->  {
                    event.putCustomAttribute(key, value.toString())
                }
                else -> {
                    Crashlytics.logException(IllegalArgumentException("Unsupported type"))
                }
            }
        }
        Answers.getInstance().logCustom(event)
    }

    private fun reportToGoogleAnalytics(name: String,
                                        category: String,
                                        bundle: Bundle) {
        // Both callers pass a constant, non-blank category; a blank one is reported to Crashlytics
        // and no hit is sent.
        if (category.isBlank()) {
            Crashlytics.logException(IllegalArgumentException("Category cannot be empty"))
            return
        }
        var bundleString = ""
        for (key in bundle.keySet()) {
            val value = bundle.get(key)
            when (value) {
                is String, is Int, is Float, is Double, is Boolean ->  {
                    // For id="a1" and title="Sky" the label becomes "id=a1;title=Sky;", with keys
                    // in the Bundle's key-set iteration order and a trailing semicolon; an empty
                    // Bundle gives an empty label.
                    bundleString += "$key=$value;"
                }
                else -> {
                    Crashlytics.logException(IllegalArgumentException("Unsupported type"))
                }
            }
        }
        googleAnalyticsTracker.send(
                HitBuilders.EventBuilder()
                        .setAction(name)
                        .setCategory(category)
                        .setLabel(bundleString)
                        .build())
    }
}
