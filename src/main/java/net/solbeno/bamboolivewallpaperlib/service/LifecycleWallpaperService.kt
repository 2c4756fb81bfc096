/*
 * Makes a wallpaper service a lifecycle owner by reporting its create, start and destroy callbacks
 * to a dispatcher, which drives the lifecycle that getLifecycle returns; each callback reports to
 * the dispatcher before calling super.
 */
package net.solbeno.bamboolivewallpaperlib.service

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ServiceLifecycleDispatcher
import android.content.Intent
import android.service.wallpaper.WallpaperService
import android.support.annotation.CallSuper

/**
 * A [WallpaperService] that is also a [LifecycleOwner].
 */
public abstract class LifecycleWallpaperService : WallpaperService(), LifecycleOwner {
    private val dispatcher = ServiceLifecycleDispatcher(this)

    /**
     * Moves the lifecycle to STARTED if it is below that state, without a call through onStart;
     * once STARTED, further calls do nothing.
     */
    fun ensureStartedState() {
        if (!dispatcher.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            dispatcher.onServicePreSuperOnStart()
        }
    }

    @CallSuper
    override fun onCreate() {
        dispatcher.onServicePreSuperOnCreate()
        super.onCreate()
    }

    @CallSuper
    override fun onStart(intent: Intent, startId: Int) {
        dispatcher.onServicePreSuperOnStart()
        super.onStart(intent, startId)
    }

    @CallSuper
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // No dispatcher call here: the default Service onStartCommand calls onStart, which reports
        // the start.
        return super.onStartCommand(intent, flags, startId)
    }

    @CallSuper
    override fun onDestroy() {
        dispatcher.onServicePreSuperOnDestroy()
        super.onDestroy()
    }

    override fun getLifecycle(): Lifecycle {
        return dispatcher.getLifecycle()
    }
}
