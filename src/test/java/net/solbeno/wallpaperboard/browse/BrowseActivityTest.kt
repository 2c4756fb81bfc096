/*
 * Exercises BrowseActivity's grid against a board written to a temp JSON file that
 * FirebaseDatabase.FILE_PROPERTY points at. Before each test, useBoard(7) writes a default board;
 * a test may call useBoard again before launching, and the After step clears the property. launch
 * builds the activity and waits until rows are laid out. Assertions then read item view types,
 * started intents, dialogs, toasts and the FirebaseAnalytics log lines. installSolbeno and
 * serveInstallReferrer change the shadow package manager, so they must run before launch to affect
 * what the activity finds.
 */
package net.solbeno.wallpaperboard.browse

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.google.firebase.database.FirebaseDatabase
import java.io.File
import net.solbeno.wallpaperboard.common.BoardPreferences
import net.solbeno.bamboomodellib.awaitCondition
import net.solbeno.wallpaperboard.livewallpaper.preview.PreviewLiveWallpaperActivity
import net.solbeno.wallpaperboard.nature.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * The tall screen lets all ten rows, down to the footer, be laid out at once.
 * findViewHolderForAdapterPosition returns a holder only for rows that are laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class BrowseActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each item appends a suffix to this prefix: "sea" loads, "missing" names no drawable, and
     * "snow" is item 7's bundled resource.
     */
    private val sample = "android.resource://net.solbeno.wallpaperboard.nature/drawable/sample_wallpaper_"

    /**
     * A board of seven wallpapers, so that the embedded promo has its place; only the last is
     * bundled, and the second can't be loaded.
     */
    @Before
    fun useBoardOfSeven() = useBoard(7)

    /**
     * Builds size items with ids id1..idN. Item 2's download URL ends in "missing", and the others
     * end in "sea". Only item 7 gets a bundled resource, so useBoard(3) produces no bundled item
     * at all.
     */
    private fun useBoard(size: Int) {
        val items = (1..size).joinToString(",") {
            """{"id": "id$it", "downloadurl": "$sample${if (it == 2) "missing" else "sea"}",
                "bundledresource": "${if (it == 7) sample + "snow" else ""}",
                "title": "Title $it", "author": "Author $it"}"""
        }
        val file = File.createTempFile("board", ".json")
        file.writeText("""{"nature": {"infoMessage": "Info", "tosMessage": "Terms", "items": [$items]}}""")
        // The property must be set before launch for the activity to read this board.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.path)
    }

    @After
    fun useSampleBoard() {
        System.clearProperty(FirebaseDatabase.FILE_PROPERTY)
    }

    /**
     * Taking the controller as a parameter lets a test keep it and later drive pause and resume.
     * The wait covers both the adapter receiving data and the RecyclerView laying out its
     * children.
     */
    private fun launch(controller: ActivityController<BrowseActivity> = Robolectric.buildActivity(BrowseActivity::class.java))
            : Pair<BrowseActivity, RecyclerView> {
        val activity = controller.setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.wallpaperList)
        awaitCondition { list.adapter!!.itemCount > 0 && list.childCount > 0 }
        return Pair(activity, list)
    }

    /**
     * Registers a launcher activity for the solbeno package, so the app sees solbeno as installed.
     * The component is returned so tests can compare it with the started intent.
     */
    private fun installSolbeno(): ComponentName {
        val solbeno = ComponentName("net.solbeno.android", "net.solbeno.android.MainActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(solbeno)
        shadowOf(app.packageManager).addIntentFilterForActivity(solbeno,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        return solbeno
    }

    /**
     * The !! fails the test if the row at that position is not laid out.
     */
    private fun RecyclerView.click(position: Int, id: Int) =
            findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()

    /**
     * Matches on the event name followed by a space. For example, "install_referrer Bundle[...]"
     * matches the name install_referrer, but a longer name with the same prefix does not.
     */
    private fun analytics(name: String) =
            ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.startsWith("$name ") }

    @Test
    fun gridShowsTheBoardWithPromosAndFooterAndAnItemOpensItsPreview() {
        val controller = Robolectric.buildActivity(BrowseActivity::class.java)
        val (activity, list) = launch(controller)

        val adapter = list.adapter!!
        val grid = R.layout.grid_item
        // Ten rows for seven items. Items 1–6 fill positions 0–5, the embedded promo takes 6, item
        // 7 takes 7, then come the bottom promo at 8 and the footer at 9.
        assertEquals(listOf(grid, grid, grid, grid, grid, grid, R.layout.promo5, grid,
                R.layout.bottom_promo_for_non_solbeno_user, R.layout.grid_footer),
                (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        // Position 9 is the footer, which shows the version string.
        assertEquals("1.5-171.1671", list.findViewHolderForAdapterPosition(9)!!.itemView
                .findViewById<TextView>(R.id.version).text.toString())
        // A wallpaper that can't be loaded shows the error after its retries.
        val error = { position: Int -> list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.error) }
        // Position 1 holds item 2, whose missing drawable ends in the error view.
        awaitCondition { error(1).visibility == View.VISIBLE }
        assertEquals(View.GONE, error(0).visibility)

        // The row after the promo is the board's seventh item, whose bundled resource comes first.
        list.click(7, R.id.image)
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(PreviewLiveWallpaperActivity::class.java.name, preview.component!!.className)
        // The URL passed on is the bundled "snow" resource, not item 7's "sea" download URL. The
        // info message comes from the board's infoMessage.
        assertEquals(listOf("id7", sample + "snow", "Title 7", "Author 7", "Info"),
                listOf(PreviewLiveWallpaperActivity.EXTRA_ID, PreviewLiveWallpaperActivity.EXTRA_URL,
                        PreviewLiveWallpaperActivity.EXTRA_TITLE, PreviewLiveWallpaperActivity.EXTRA_AUTHOR,
                        PreviewLiveWallpaperActivity.EXTRA_INFO_MESSAGE).map { preview.getStringExtra(it) })
        // Item 1 has no bundled resource, so its download URL is passed on.
        list.click(0, R.id.image)
        assertEquals(sample + "sea", shadowOf(activity).nextStartedActivity
                .getStringExtra(PreviewLiveWallpaperActivity.EXTRA_URL))
        // Each return to the grid shows the next promo, in a cycle.
        assertEquals(listOf(R.layout.promo6, R.layout.promo7, R.layout.promo8, R.layout.promo5),
                (1..4).map { controller.pause().resume(); adapter.getItemViewType(6) })
    }

    /** The store's install referrer service, answering with the given referrer. */
    private fun serveInstallReferrer(referrer: String) {
        // The binding action and component the install referrer client looks up.
        val action = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"
        val service = ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(PackageInfo().apply { packageName = service.packageName; versionCode = 80837300 })
        packageManager.addServiceIfNotPresent(service)
        packageManager.addIntentFilterForService(service, IntentFilter(action))
        // Binding to this intent hands back the stub, whose getInstallReferrer answers with a
        // Bundle holding install_referrer.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(action).setComponent(service), service,
                object : IGetInstallReferrerService.Stub() {
                    override fun getInstallReferrer(request: Bundle) =
                            Bundle().apply { putString("install_referrer", referrer) }
                })
    }

    @Test
    fun termsShowUntilAcceptedAndAcceptingStoresThemAndPostsTheReferrerAndSolbenoEvents() {
        serveInstallReferrer("utm_source=test")
        val (activity, _) = launch()
        // Fresh preferences have the terms unaccepted, so launching shows the terms dialog.
        val terms = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(terms.isShowing)
        assertFalse(BoardPreferences.isTosAccepted(activity))

        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The referrer is fetched and logged asynchronously after acceptance, so the test waits
        // for it.
        awaitCondition { analytics("install_referrer").isNotEmpty() }

        assertTrue(BoardPreferences.isTosAccepted(activity))
        assertEquals(listOf("install_referrer Bundle[{referrer=utm_source=test}]"), analytics("install_referrer"))
        // Solbeno was not installed here, so the doesnt_have_solbeno event is logged once.
        assertEquals(1, analytics("doesnt_have_solbeno").size)
        // Taking the last setOptOut call checks the final state after acceptance.
        assertEquals("setOptOutStatus false", ShadowLog.getLogsForTag("Appsee").map { it.msg }.last { it.startsWith("setOptOut") })
        launch()
        // A second launch opens no new dialog, because the terms are already stored as accepted.
        assertSame(terms, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun aTermsLinkWithoutBrowserToastsAndLogs() {
        // With checkActivities on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, which makes the terms link find no browser.
        shadowOf(app).checkActivities(true)
        launch()
        val message = ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(android.R.id.message)

        (message.text as Spanned).getSpans(0, message.text.length, ClickableSpan::class.java)[0].onClick(message)

        assertEquals(app.getString(net.solbeno.bamboouilib.R.string.no_browser_installed), ShadowToast.getTextOfLatestToast())
        // The exception is reported to Crashlytics rather than crashing the activity.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").any { it.throwable is ActivityNotFoundException })
    }

    @Test
    fun promosOpenTheStorePageOrSolbenoAndPostTheirEvents() {
        // Accepting the terms beforehand keeps the terms dialog out of this test.
        BoardPreferences.setTosAccepted(app)
        val (activity, list) = launch()
        val opened = { shadowOf(activity).nextStartedActivity }
        val isStorePage = { intent: Intent -> intent.dataString!!.startsWith("market://details?id=net.solbeno.android") }

        // On the first launch, position 6 holds promo5, so its event comes first in the list
        // below.
        list.click(6, R.id.banner)
        assertTrue(isStorePage(opened()))
        // The final 0 matches no promo layout. It still opens the store page, and its logged
        // layoutName part comes out blank.
        val layouts = listOf(R.layout.promo1, R.layout.promo2, R.layout.promo3, R.layout.promo4,
                R.layout.promo5, R.layout.promo6, R.layout.promo7, R.layout.promo8, 0)
        for (layout in layouts) {
            activity.onPromoClick(layout)
            assertTrue(isStorePage(opened()))
        }
        // Each entry is the text between "layoutName=" and "}]" in the logged Bundle.
        assertEquals(listOf("promo5_flower_white_static", "promo1_purple_gradient", "promo2_black",
                "promo3_purple_two_phones", "promo4_purple_one_phone", "promo5_flower_white_static",
                "promo6_palm_trees_black_static", "promo7_flower_white_animated",
                "promo8_palm_trees_black_animated", ""),
                analytics("promo_browse").map { it.substringAfter("layoutName=").substringBefore("}]") })

        // Position 8 is the bottom promo. Without solbeno installed, its logo opens the store
        // page.
        list.click(8, R.id.logo)
        assertTrue(isStorePage(opened()))
        val solbeno = installSolbeno()
        // Once solbeno is installed, the banner starts solbeno's launcher activity instead of the
        // store page.
        list.click(8, R.id.banner)
        assertEquals(solbeno, opened().component)
        assertEquals(listOf("bottom_promo_browse Bundle[{action=open_solbeno_playstore}]",
                "bottom_promo_browse Bundle[{action=open_solbeno_app}]"), analytics("bottom_promo_browse"))
    }

    @Test
    fun aBoardShorterThanSixHasThePromoAfterItsLastItem() {
        // Replaces the board written by the Before step; this works because it runs before launch
        // reads the property.
        useBoard(3)
        val (_, list) = launch()

        val adapter = list.adapter!!
        // With only three items, the promo follows the last item at position 3 instead of waiting
        // for position 6.
        assertEquals(listOf(R.layout.grid_item, R.layout.grid_item, R.layout.grid_item, R.layout.promo5,
                R.layout.bottom_promo_for_non_solbeno_user, R.layout.grid_footer),
                (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
    }

    @Test
    fun withSolbenoInstalledTheGridHasNoEmbeddedPromo() {
        installSolbeno()
        val (_, list) = launch()

        val adapter = list.adapter!!
        // Positions 6–8 are item 7, the bottom promo for solbeno users and the footer. Nine rows
        // equal seven items plus two extra rows, with no embedded promo.
        assertEquals(listOf(R.layout.grid_item, R.layout.bottom_promo_for_solbeno_user, R.layout.grid_footer),
                listOf(6, 7, 8).map { adapter.getItemViewType(it) })
        assertEquals(9, adapter.itemCount)
    }
}
