package net.solbeno.wallpaperboard

import com.squareup.leakcanary.internal.LeakCanaryInternals
import com.squareup.otto.Bus
import net.solbeno.wallpaperboard.common.EventBus
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric keeps static state from one test to the next, where Android starts each run of the
 * app in a new process. Before each test's application starts, this clears what
 * WallpaperApplication.onCreate installs process-wide: LeakCanary's watcher, which may be
 * installed only once, and the bus subscribers of earlier trackers.
 */
class NewProcessPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        LeakCanaryInternals.installedRefWatcher = null
        EventBus::class.java.getDeclaredField("bus").apply { isAccessible = true }.set(EventBus.INSTANCE, Bus())
    }
}
