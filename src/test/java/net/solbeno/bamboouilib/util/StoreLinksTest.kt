/*
 * Checks the store and app links against Robolectric's package manager. PlayStoreVisit opens a
 * market URI with the campaign in its referrer, or calls its failure callback when nothing can
 * handle the URI. The app utility reports whether the app's package is installed, then either
 * starts its launcher component or calls its failure callback.
 */
package net.solbeno.bamboouilib.util

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoreLinksTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun playStoreVisitOpensSolbenoPageWithCampaign() {
        var cannotOpen = false
        // The second argument is the campaign, and the referrer must end with utm_campaign set to
        // it.
        PlayStoreVisit().openSolbenoPage(activity, "wallpaperboard_nature") { cannotOpen = true }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market", intent.data!!.scheme)
        assertEquals("net.solbeno.android", intent.data!!.getQueryParameter("id"))
        assertTrue(intent.data!!.getQueryParameter("referrer")!!.endsWith("utm_campaign=wallpaperboard_nature"))
        assertFalse(cannotOpen)
    }

    @Test
    fun playStoreVisitWithNothingToOpenItCallsOnCannotOpen() {
        // With activity checking on, the market intent resolves to nothing, so starting it fails
        // and the callback runs instead.
        shadowOf(activity.application).checkActivities(true)
        var cannotOpen = false
        PlayStoreVisit().openSolbenoPage(activity, "wallpaperboard_nature") { cannotOpen = true }
        assertTrue(cannotOpen)
    }

    @Test
    fun solbenoAppUtilOpensInstalledAppElseCallsOnCannotStart() {
        val util = SolbenoAppUtil()
        // Failure callbacks are counted so the test can show that the second open adds none.
        var cannotStart = 0
        assertFalse(util.isSolbenoInstalled(activity))
        util.openSolbenoApp(activity) { cannotStart++ }
        assertEquals(1, cannotStart)

        val packageManager = shadowOf(activity.packageManager)
        // The package gets a component with a MAIN and LAUNCHER filter; that component is the one
        // the next open call is expected to start.
        packageManager.installPackage(PackageInfo().apply { packageName = "net.solbeno.android" })
        val launcher = ComponentName("net.solbeno.android", "net.solbeno.android.Main")
        packageManager.addActivityIfNotPresent(launcher)
        packageManager.addIntentFilterForActivity(launcher,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        assertTrue(util.isSolbenoInstalled(activity))
        util.openSolbenoApp(activity) { cannotStart++ }
        assertEquals(1, cannotStart)
        assertEquals(launcher, shadowOf(activity).nextStartedActivity.component)
    }
}
