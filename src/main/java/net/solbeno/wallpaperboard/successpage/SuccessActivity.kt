/*
 * Shows one of two panels, chosen once in onCreate by a BoardPreferences flag: a feedback flow
 * that asks the user to like, rate or send feedback, or a promo whose logo and banner open a store
 * page. Agreeing to rate or to give feedback clears that flag, so later launches show the promo
 * instead. Every user choice posts a tracking event on the shared EventBus. Callers must put an
 * image URL under EXTRA_URL, which is loaded into the background in both cases.
 */
package net.solbeno.wallpaperboard.successpage

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View

import com.bumptech.glide.Glide

import io.fabric.sdk.android.services.network.UrlUtils

import kotlinx.android.synthetic.main.activity_success.*

import net.solbeno.bamboouilib.util.PlayStoreVisit
import net.solbeno.bamboouilib.util.ScreenUtil
import net.solbeno.wallpaperboard.common.BoardPreferences
import net.solbeno.wallpaperboard.common.EventBus
import net.solbeno.wallpaperboard.common.ToolbarConfigurator
import net.solbeno.wallpaperboard.nature.R
import net.solbeno.wallpaperboard.tracking.Tracker
import net.solbeno.wallpaperboard.tracking.events.GiveFeedbackEvent
import net.solbeno.wallpaperboard.tracking.events.PromoSuccessEvent
import net.solbeno.wallpaperboard.tracking.events.RateEvent
import net.solbeno.wallpaperboard.tracking.events.ReviewExitEvent
import net.solbeno.wallpaperboard.tracking.events.ReviewNoEvent
import net.solbeno.wallpaperboard.tracking.events.ReviewYesEvent

class SuccessActivity : AppCompatActivity() {
    companion object {
        /**
         * Intent extra key for the background image URL; onCreate throws if the intent carries no
         * extras at all.
         */
        val EXTRA_URL = SuccessActivity::class.java.canonicalName + ".EXTRA_URL"
    }
    private val toolbarConfigurator = ToolbarConfigurator(ScreenUtil())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success)
        toolbarConfigurator.initToolbar(this, R.drawable.ic_close)

        // Exactly one of feedbackView, thankYouLayout and promoLayout is left visible.
        if (BoardPreferences.showAskFeedback(this)) {
            feedbackView.visibility = View.VISIBLE
            thankYouLayout.visibility = View.GONE
            promoLayout.visibility = View.GONE
            feedbackView.feedbackEmail = getString(R.string.feedbackEmail)
            feedbackView.appName = getString(R.string.keywords)

            // The like answers only post events; the feedback view stays on screen.
            feedbackView.likeYesListener = {
                EventBus.INSTANCE.bus.post(ReviewYesEvent())
            }

            feedbackView.likeNoListener = {
                EventBus.INSTANCE.bus.post(ReviewNoEvent())
            }

            // Agreeing to rate swaps in the thank-you panel and turns the question off for later
            // launches.
            feedbackView.rateYesListener = {
                feedbackView.visibility = View.GONE
                thankYouLayout.visibility = View.VISIBLE
                BoardPreferences.dontShowAskFeedback(this)
                EventBus.INSTANCE.bus.post(RateEvent())
            }

            // Declining closes the screen without clearing the flag, so the question comes back
            // next time.
            feedbackView.rateNoListener = {
                EventBus.INSTANCE.bus.post(ReviewExitEvent())
                finish()
            }

            feedbackView.feedbackYesListener = {
                feedbackView.visibility = View.GONE
                thankYouLayout.visibility = View.VISIBLE
                BoardPreferences.dontShowAskFeedback(this)
                EventBus.INSTANCE.bus.post(GiveFeedbackEvent())
            }

            // Same as declining to rate: closes the screen and keeps the question for later
            // launches.
            feedbackView.feedbackNoListener = {
                EventBus.INSTANCE.bus.post(ReviewExitEvent())
                finish()
            }

        } else {
            feedbackView.visibility = View.GONE
            thankYouLayout.visibility = View.GONE
            promoLayout.visibility = View.VISIBLE

            // Logo and banner behave the same; if the store page cannot open, an exception is
            // logged instead of shown to the user.
            promoLogo.setOnClickListener {
                EventBus.INSTANCE.bus.post(PromoSuccessEvent())
                PlayStoreVisit().openSolbenoPage(this, UrlUtils.urlEncode("wallpaperboard_nature"), {
                    Tracker.logException(RuntimeException("Cannot open Solbeno PlayStore"))
                })
            }

            promoBanner.setOnClickListener {
                EventBus.INSTANCE.bus.post(PromoSuccessEvent())
                PlayStoreVisit().openSolbenoPage(this, UrlUtils.urlEncode("wallpaperboard_nature"), {
                    Tracker.logException(RuntimeException("Cannot open Solbeno PlayStore"))
                })
            }
        }

        Glide
                .with(this)
                .asBitmap()
                .load(intent.extras!!.getString(EXTRA_URL))
                .into(background)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's close icon ends the screen and is logged as a review exit, even when the
        // promo panel is shown.
        if (item.itemId == android.R.id.home) {
            finish()
            EventBus.INSTANCE.bus.post(ReviewExitEvent())
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
