/*
 * Shows a full-screen preview of one wallpaper and lets the user apply it as a static or live
 * wallpaper from an expandable FAB menu. The wallpaper's URL, title, author, id and info text all
 * arrive as intent extras. onCreate loads the image, sets up the toolbar and options menu, and
 * builds the FAB menu. A FAB click posts a tracking event to the event bus and hands the URL to
 * LiveWallpaperHelper. Results come back either through the callbacks passed directly or through
 * onActivityResult, which forwards to the same helper with the same four callbacks; on success the
 * activity opens the success page and finishes.
 */
package net.solbeno.wallpaperboard.wallpaperpreview

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import net.solbeno.bamboolivewallpaperlib.LiveWallpaperHelper
import net.solbeno.wallpaperboard.livewallpaper.service.WallpaperboardLiveWallpaperService
import net.solbeno.bamboouilib.dialog.InfoDialog
import net.solbeno.bamboouilib.util.ScreenUtil
import net.solbeno.bamboouilib.view.ExpandableFabMenu
import net.solbeno.wallpaperboard.R
import net.solbeno.wallpaperboard.common.EventBus
import net.solbeno.wallpaperboard.common.LoaderRunnable
import net.solbeno.wallpaperboard.common.MenuHandler
import net.solbeno.wallpaperboard.common.PreviewHelper
import net.solbeno.wallpaperboard.common.ToolbarConfigurator
import net.solbeno.wallpaperboard.tracking.events.SetLiveWallpaperEvent
import net.solbeno.wallpaperboard.tracking.events.SetLiveWallpaperFailureEvent
import net.solbeno.wallpaperboard.tracking.events.SetLiveWallpaperSuccessEvent
import net.solbeno.wallpaperboard.tracking.events.SetStaticWallpaperEvent

class PreviewWallpaperActivity : AppCompatActivity(), ExpandableFabMenu.OnFabMenuItemClickListener {

    companion object {
        /**
         * Extra keys are prefixed with the class's canonical name so they cannot collide with
         * other extras; only EXTRA_URL is visible outside the class.
         */
        private val EXTRA_ID = PreviewWallpaperActivity::class.java.canonicalName + ".EXTRA_ID"
        val EXTRA_URL = PreviewWallpaperActivity::class.java.canonicalName + ".EXTRA_URL"
        private val EXTRA_TITLE = PreviewWallpaperActivity::class.java.canonicalName + ".EXTRA_TITLE"
        private val EXTRA_AUTHOR = PreviewWallpaperActivity::class.java.canonicalName + ".EXTRA_AUTHOR"
        private val EXTRA_INFO_MESSAGE = PreviewWallpaperActivity::class.java.canonicalName + ".EXTRA_INFO_MESSAGE"
    }

    private val toolbarConfigurator = ToolbarConfigurator(ScreenUtil())
    private val previewHelper = PreviewHelper()
    private val wallpaperHelper = LiveWallpaperHelper()
    private lateinit var menuHandler: MenuHandler
    /**
     * Assigned in initExpandableFabMenu during onCreate; onResume and the static-wallpaper
     * callbacks read it, so it must not be touched before onCreate has run.
     */
    private lateinit var fabMenu: ExpandableFabMenu

    /**
     * Used as the static-wallpaper success callback both in onFabMenuItemClicked and in
     * onActivityResult; it opens the success page for the same URL, then closes the preview.
     */
    private val onSuccessStaticWallpaper: () -> Unit = {
        previewHelper.showSuccessPage(this, intent.getStringExtra(EXTRA_URL))
        finish()
    }

    /**
     * Resets the main FAB whose animation onFabMenuItemClicked started before setting the static
     * wallpaper.
     */
    private val onFinishedStaticWallpaper: () -> Unit = {
        fabMenu.collapseAndResetMainFab()
    }

    /**
     * Posts the success tracking event first, then opens the success page and finishes, mirroring
     * onSuccessStaticWallpaper.
     */
    private val onSuccessLiveWallpaper: () -> Unit = {
        EventBus.INSTANCE.bus.post(SetLiveWallpaperSuccessEvent())
        previewHelper.showSuccessPage(this,
                intent.getStringExtra(EXTRA_URL))
        finish()
    }

    /**
     * Only posts a failure event; the preview stays open so the user can try again.
     */
    private val onFailureLiveWallpaper: () -> Unit = {
        EventBus.INSTANCE.bus.post(SetLiveWallpaperFailureEvent())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(net.solbeno.wallpaperboard.nature.R.layout.activity_preview_wallpaper)
        // The !! throws if the activity was started without any extras.
        val url = intent.extras!!.getString(EXTRA_URL)
        // The lambda reveals the error view when loading fails.
        val loader = LoaderRunnable(
                findViewById<ImageView>(R.id.preview), url, 1.0f, {
            findViewById<View>(R.id.error).visibility = View.VISIBLE
        })
        // Hidden before run() so the error view is visible only if the loader's failure callback
        // fires.
        findViewById<View>(R.id.error).visibility = View.GONE
        loader.run()
        val title = intent.extras!!.getString(EXTRA_TITLE)
        val author = intent.extras!!.getString(EXTRA_AUTHOR)

        toolbarConfigurator.initToolbar(this, net.solbeno.wallpaperboard.nature.R.drawable.ic_close)
        toolbarConfigurator.setTitleAndAuthor(this, title, author)
        menuHandler = MenuHandler(this)
        initExpandableFabMenu()
    }

    override fun onResume() {
        super.onResume()
        // Collapses the menu on every resume so it is not left expanded or animating when the user
        // returns from another screen.
        fabMenu.collapseAndResetMainFab()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        return menuHandler.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the info item is handled here, showing a dialog built from the info-message and
            // id extras and the keywords string; every other item goes to MenuHandler.
            R.id.info -> {
                val dialog = InfoDialog()
                dialog.show(this,
                        intent.extras!!.getString(EXTRA_INFO_MESSAGE),
                        getString(net.solbeno.wallpaperboard.nature.R.string.keywords),
                        intent.extras!!.getString(EXTRA_ID),
                        net.solbeno.wallpaperboard.nature.R.color.colorAccent)
                return true
            }

            else -> return menuHandler.onOptionsItemSelected(item)
        }
    }

    override fun onFabMenuItemClicked(id: Int) {
        when (id) {
            // These are drawable resource ids, the same ones given to each FabResource in
            // initExpandableFabMenu, so the clicked icon's id doubles as the action id.
            // "CalendarEffect" is sent both in the tracking event and to the helper.
            net.solbeno.wallpaperboard.nature.R.drawable.ic_livewallpaper -> {
                EventBus.INSTANCE.bus.post(SetLiveWallpaperEvent(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_TITLE), "CalendarEffect"))
                wallpaperHelper.setLiveWallpaper(
                        WallpaperboardLiveWallpaperService::class.java,
                        this,
                        intent.getStringExtra(EXTRA_URL),
                        "CalendarEffect",
                        onSuccessLiveWallpaper)
            }

            net.solbeno.wallpaperboard.nature.R.drawable.ic_wallpaper -> {
                EventBus.INSTANCE.bus.post(SetStaticWallpaperEvent(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_TITLE)))
                // The main FAB animation runs until onFinishedStaticWallpaper resets it.
                fabMenu.collapseAndStartMainFabAnimation()
                wallpaperHelper
                        .setStaticWallpaper(this,
                                intent.getStringExtra(EXTRA_URL),
                                onSuccessStaticWallpaper,
                                onFinishedStaticWallpaper)

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the URL from the launching intent, not from the result data, so both wallpaper
        // paths can complete here with the same callbacks used for direct calls.
        wallpaperHelper.handleActivityResult(this,
                requestCode,
                resultCode,
                intent.getStringExtra(EXTRA_URL),
                onSuccessLiveWallpaper,
                onFailureLiveWallpaper,
                onSuccessStaticWallpaper,
                onFinishedStaticWallpaper)
    }

    private fun initExpandableFabMenu() {
        val fabResourceList = ArrayList<ExpandableFabMenu.FabResource>()
        // The static-wallpaper item uses the set_home_screen label and the live-wallpaper item
        // uses add_calendar; both share the library's background and ripple colours.
        fabResourceList.add(ExpandableFabMenu.FabResource(
                net.solbeno.wallpaperboard.nature.R.drawable.ic_wallpaper,
                net.solbeno.wallpaperboard.nature.R.string.set_home_screen,
                net.solbeno.bamboouilib.R.color.bambooUiFabMenuBackground,
                net.solbeno.bamboouilib.R.color.bambooUiFabMenuRipple))
        fabResourceList.add(ExpandableFabMenu.FabResource(
                net.solbeno.wallpaperboard.nature.R.drawable.ic_livewallpaper,
                net.solbeno.wallpaperboard.nature.R.string.add_calendar,
                net.solbeno.bamboouilib.R.color.bambooUiFabMenuBackground,
                net.solbeno.bamboouilib.R.color.bambooUiFabMenuRipple))
        // This activity is registered as the click listener, so taps arrive in
        // onFabMenuItemClicked.
        fabMenu = ExpandableFabMenu(
                findViewById(R.id.coordinator_layout),
                findViewById(R.id.fab),
                fabResourceList,
                this)
    }
}
