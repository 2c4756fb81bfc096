/*
 * Shows a grid of wallpapers mixed with promo rows, fed by a view model, and sends taps to a live
 * wallpaper preview, the Solbeno Play Store page or the Solbeno app. onCreate builds the adapter
 * and grid, then observes the view model. Each valid emission stores the info and terms messages,
 * fills the adapter and hides the spinner. Accepting the terms triggers the referrer and
 * Solbeno-presence logging, which, like every click event, is posted on the shared event bus. The
 * adapter is set up in onCreate and later used by the span lookup and onResume, so onCreate must
 * run before either of them.
 */
package net.solbeno.wallpaperboard.browse

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.widget.ContentLoadingProgressBar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.Toast

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.appsee.Appsee
import com.crashlytics.android.Crashlytics

import net.solbeno.bamboomodellib.Item
import net.solbeno.bamboouilib.dialog.TosDialog
import net.solbeno.bamboouilib.util.PlayStoreVisit
import net.solbeno.bamboouilib.util.ScreenUtil
import net.solbeno.bamboouilib.util.SolbenoAppUtil
import net.solbeno.wallpaperboard.common.BoardPreferences
import net.solbeno.wallpaperboard.common.EventBus
import net.solbeno.wallpaperboard.livewallpaper.preview.PreviewLiveWallpaperActivity
import net.solbeno.wallpaperboard.nature.R
import net.solbeno.wallpaperboard.tracking.Tracker
import net.solbeno.wallpaperboard.tracking.events.BottomPromoBrowseEvent
import net.solbeno.wallpaperboard.tracking.events.DoesntHaveSolbenoEvent
import net.solbeno.wallpaperboard.tracking.events.HasSolbenoEvent
import net.solbeno.wallpaperboard.tracking.events.InstallReferrerEvent
import net.solbeno.wallpaperboard.tracking.events.PreviewBackgroundEvent
import net.solbeno.wallpaperboard.tracking.events.PromoBrowseEvent
import net.solbeno.wallpaperboard.tracking.events.TosStatusUpdatedEvent

class BrowseActivity : AppCompatActivity() {

    companion object {
        /**
         * Used both as the grid's column count and as the span of every row that is not a
         * wallpaper cell.
         */
        private var COLUMN_COUNT = 3
    }

    private val screenUtil = ScreenUtil()

    private lateinit var adapter: BrowseAdapter

    /**
     * Both messages are overwritten on each valid emission; infoMessage goes into every preview
     * intent and tosMessage into the terms dialog.
     */
    var infoMessage: String = ""
    var tosMessage: String = ""

    /**
     * One dialog instance for the activity's lifetime, shown again on each valid emission while
     * the terms stay unaccepted.
     */
    private val tosDialog = TosDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse)

        Appsee.start("YOUR_APPSEE_API_KEY")

        val appbar = findViewById<AppBarLayout>(net.solbeno.wallpaperboard.R.id.appBar)
        val layoutParams = appbar.layoutParams as ViewGroup.MarginLayoutParams
        // A top margin equal to the status bar height keeps the app bar from sitting under the
        // status bar.
        layoutParams.topMargin = screenUtil.getStatusBarHeight()

        val viewModel = ViewModelProviders.of(this).get(BrowseViewModel::class.java)

        // The spinner stays visible until a valid emission hides it, so invalid content leaves it
        // showing.
        findViewById<ContentLoadingProgressBar>(net.solbeno.wallpaperboard.R.id.progressBar).show()

        // Whether Solbeno is installed is read once here. The bottom promo click checks it again at
        // click time.
        adapter = BrowseAdapter(screenUtil, COLUMN_COUNT, ::onItemClick, ::onPromoClick, ::onBottomPromoClick, SolbenoAppUtil().isSolbenoInstalled(this))

        val wallpaperList = findViewById<RecyclerView>(net.solbeno.wallpaperboard.R.id.wallpaperList)
        wallpaperList.adapter = adapter

        val layoutManager = GridLayoutManager(this, COLUMN_COUNT)
        // A grid_item cell takes one column, and every other view type takes all of them. With 3
        // columns, three wallpapers share a row while a promo fills a whole row. The adapter is
        // read only when layout runs, after it has been assigned.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.getItemViewType(position) == R.layout.grid_item) 1
                else COLUMN_COUNT
            }
        }
        wallpaperList.layoutManager = layoutManager

        // The observer is tied to this activity's lifecycle. Content that is not valid is ignored
        // without any message.
        viewModel.liveData.observe(this, Observer { content ->

            when (content) {
                // A null emission throws here instead of being skipped, which ends the app.
                null -> throw NullPointerException()
                else -> when {
                    content.isValid() -> {
                        this.infoMessage = content.infoMessage
                        this.tosMessage = content.tosMessage
                        adapter.setBackgrounds(content.items)
                        // The whole list is redrawn after the backgrounds are replaced.
                        adapter.notifyDataSetChanged()
                        findViewById<ContentLoadingProgressBar>(net.solbeno.wallpaperboard.R.id.progressBar).hide()
                        // This is checked on every valid emission, so the dialog keeps appearing
                        // until the terms are accepted. The referrer and Solbeno-presence events are
                        // posted only from the accept callback.
                        if (!BoardPreferences.isTosAccepted(this)) {
                            // Arguments: message, accent colour, accept callback, and a failure
                            // callback that receives the throwable as it. On accept, acceptance is
                            // saved first, so later emissions skip the dialog. Then the status
                            // change is posted and the one-time logging runs.
                            tosDialog.show(this, tosMessage, R.color.colorAccent, {
                                BoardPreferences.setTosAccepted(this)
                                EventBus.INSTANCE.bus.post(TosStatusUpdatedEvent())
                                logInstallReferrer()
                                logHasSolbeno()
                            }, {
                                // If we don't have browser for some reason
                                Toast.makeText(this, net.solbeno.bamboouilib.R.string.no_browser_installed, Toast.LENGTH_LONG).show()
                                Tracker.logException(it)
                            })
                        }
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to the screen, so the embedded promo is refreshed each time, not
        // just once.
        adapter.updateEmbeddedPromoItem()
    }

    fun onItemClick(item: Item) {
        openLiveWallpaperPreview(item)
        // The event is posted after the preview activity is started and carries only the item's
        // id.
        EventBus.INSTANCE.bus.post(PreviewBackgroundEvent(item.id))
    }

    fun onPromoClick(promoLayoutId: Int) {
        // Opens the Play Store page with the fixed tag string wallpaperboard_nature. If the page
        // cannot be opened, the lambda logs the failure and the click event below is still posted.
        PlayStoreVisit().openSolbenoPage(this, "wallpaperboard_nature") {
            Tracker.logException(RuntimeException("Cannot open Solbeno PlayStore page"))
        }

        // Maps each known promo layout to its tracking name. An unknown id logs an
        // IllegalStateException and yields an empty name, so the click is still posted.
        val layoutName = when (promoLayoutId) {
            R.layout.promo1 -> "promo1_purple_gradient"
            R.layout.promo2 -> "promo2_black"
            R.layout.promo3 -> "promo3_purple_two_phones"
            R.layout.promo4 -> "promo4_purple_one_phone"
            R.layout.promo5 -> "promo5_flower_white_static"
            R.layout.promo6 -> "promo6_palm_trees_black_static"
            R.layout.promo7 -> "promo7_flower_white_animated"
            R.layout.promo8 -> "promo8_palm_trees_black_animated"
            else -> {
                val message = "Unsupported promo item: $promoLayoutId"
                Tracker.logException(IllegalStateException(message))
                ""
            }
        }

        //Log the click
        EventBus.INSTANCE.bus.post(PromoBrowseEvent(layoutName))
    }

    fun onBottomPromoClick() {
        // Decides at click time, so installing or removing Solbeno after the screen opened is
        // reflected here.
        if (SolbenoAppUtil().isSolbenoInstalled(this)) {
            SolbenoAppUtil().openSolbenoApp(this) {
                Tracker.logException(RuntimeException("Cannot start Solbeno app"))
            }
            // The event type records which branch ran: the app was opened, or the store page.
            EventBus.INSTANCE.bus.post(BottomPromoBrowseEvent(BottomPromoBrowseEvent.Type.OPEN_SOLBENO_APP))
        } else {
            PlayStoreVisit().openSolbenoPage(this, "wallpaperboard_nature") {
                Tracker.logException(RuntimeException("Cannot open Solbeno PlayStore page"))
            }
            EventBus.INSTANCE.bus.post(BottomPromoBrowseEvent(BottomPromoBrowseEvent.Type.OPEN_SOLBENO_PLAYSTORE))
        }
    }

    private fun openLiveWallpaperPreview(item: Item) {
        val intent = Intent(this, PreviewLiveWallpaperActivity::class.java)
        // Wallpaper id, source, title, author and info message all travel as extras on an explicit
        // intent.
        intent.putExtra(PreviewLiveWallpaperActivity.EXTRA_ID, item.id)
        intent.putExtra(PreviewLiveWallpaperActivity.EXTRA_URL,
                // Prefer the bundled resource, fall back to the download url
                when (item.bundledresource.isNullOrBlank()) {
                    true -> item.downloadurl
                    false -> item.bundledresource
                })
        intent.putExtra(PreviewLiveWallpaperActivity.EXTRA_TITLE, item.title)
        intent.putExtra(PreviewLiveWallpaperActivity.EXTRA_AUTHOR, item.author)
        intent.putExtra(PreviewLiveWallpaperActivity.EXTRA_INFO_MESSAGE, infoMessage)
        startActivity(intent)
    }

    /**
     * Posts the install referrer once connected and then ends the connection
     */
    internal fun logInstallReferrer() {
        try {
            // Building the client or starting the connection can throw SecurityException, which
            // the catch below logs rather than letting it crash.
            val referrerClient = InstallReferrerClient.newBuilder(this).build()
            referrerClient.startConnection(object : InstallReferrerStateListener {

                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // Only OK reads the referrer and closes the connection. The two failure codes
                    // only write a Crashlytics log line, and any other code does nothing.
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            // Our connection to install referrer was successful, we can fetch the result.
                            EventBus.INSTANCE.bus.post(InstallReferrerEvent(referrerClient.installReferrer.installReferrer))
                            referrerClient.endConnection()
                        }

                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            Crashlytics.log("Cannot get install referrer: FEATURE_NOT_SUPPORTED")
                        }
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            Crashlytics.log("Cannot get install referrer: SERVICE_UNAVAILABLE")
                        }
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {

                }
            })
        } catch (securityException: SecurityException) {
            Tracker.logException(securityException)
        }
    }

    /**
     * Log whether the user has Solbeno installed or not
     */
    internal fun logHasSolbeno() =
            if (SolbenoAppUtil().isSolbenoInstalled(this)) EventBus.INSTANCE.bus.post(HasSolbenoEvent())
            else EventBus.INSTANCE.bus.post(DoesntHaveSolbenoEvent())
}
