/*
 * Sets up process-wide services at startup in a fixed order. Crash reporting comes first so that
 * later failures are recorded. Leak detection, Firebase with offline persistence, tracking, the
 * logging hooks, remote config and the database follow. An app-open event is posted on the bus
 * last. The lateinit tracker is assigned only here, so reading it before this point throws.
 */
package net.solbeno.wallpaperboard

import android.arch.lifecycle.Observer
import android.support.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.google.firebase.FirebaseApp
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.leakcanary.LeakCanary
import io.fabric.sdk.android.Fabric
import net.solbeno.bamboolivewallpaperlib.LiveWallpaperLogger
import net.solbeno.bamboomodellib.RemoteConfigLiveData
import net.solbeno.wallpaperboard.common.EventBus
import net.solbeno.wallpaperboard.common.WallpaperboardDatabase
import net.solbeno.wallpaperboard.tracking.Tracker
import net.solbeno.wallpaperboard.tracking.events.AppOpenEvent

class WallpaperApplication : MultiDexApplication() {

    lateinit var tracker: Tracker

    override fun onCreate() {
        super.onCreate()

        val crashlytics = Crashlytics.Builder()
                .core(CrashlyticsCore.Builder()
                        .disabled(false)
                        .build())
                .build()
        Fabric.with(this, crashlytics)

        // LeakCanary runs its heap analysis in a separate process. Returning here keeps that
        // process from initializing Firebase, tracking and the rest, and leaves tracker unassigned
        // there.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }
        LeakCanary.install(this)

        FirebaseApp.initializeApp(applicationContext)
        // Persistence must be enabled before any other use of the database instance, which is why
        // this call comes immediately after initialization.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)

        tracker = Tracker(this)

        // Routes exceptions from the live wallpaper library into the same tracker used by the app.
        LiveWallpaperLogger.setLogFunction { throwable -> Tracker.logException(throwable) }

        RemoteConfigLiveData.initialize(false, { throwable, message -> Tracker.logException(throwable, message) })

        // Enough to fetch data on startup
        val dummyObserver = Observer<FirebaseRemoteConfig> {}
        // The observer is never removed, so this LiveData stays active for the life of the
        // process.
        RemoteConfigLiveData.getInstance().observeForever(dummyObserver)

        WallpaperboardDatabase.initialize(this)

        EventBus.INSTANCE.bus.post(AppOpenEvent())
    }

}
