/*
 * Checks what WallpaperApplication installs when it starts. With LazyApplication ON, the
 * application is created only at the first getApplication call. That lets the test register a bus
 * subscriber first and catch the AppOpenEvent that startup posts. The assertions then check the
 * side effects of startup: the Fabric log, LeakCanary's watcher, the tracker, the database
 * singleton and the remote config live data.
 */
package net.solbeno.wallpaperboard

import com.squareup.leakcanary.internal.LeakCanaryInternals
import com.squareup.otto.Subscribe
import net.solbeno.bamboomodellib.RemoteConfigLiveData
import net.solbeno.bamboomodellib.awaitCondition
import net.solbeno.wallpaperboard.common.EventBus
import net.solbeno.wallpaperboard.common.WallpaperboardDatabase
import net.solbeno.wallpaperboard.tracking.events.AppOpenEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class WallpaperApplicationTest {

    @Test
    fun startSetsUpTheAppAndPostsAppOpen() {
        val opened = mutableListOf<AppOpenEvent>()
        EventBus.INSTANCE.bus.register(object {
            @Subscribe fun onOpen(event: AppOpenEvent) { opened.add(event) }
        })

        val app = RuntimeEnvironment.getApplication() as WallpaperApplication

        // Exactly one event is expected, so a startup that posts twice would fail this assertion.
        assertEquals(1, opened.size)
        assertTrue(ShadowLog.getLogsForTag("Fabric").isNotEmpty())
        assertNotNull(LeakCanaryInternals.installedRefWatcher)
        assertNotNull(app.tracker)
        assertNotNull(WallpaperboardDatabase.getInstance())
        // The remote config is fetched at start and stays observed.
        awaitCondition { RemoteConfigLiveData.getInstance().value != null }
        // An active observer means something still watches the config after the first value
        // arrives.
        assertTrue(RemoteConfigLiveData.getInstance().hasActiveObservers())
    }
}
