package net.solbeno.wallpaperboard.browse

import android.graphics.Rect
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver

/**
 * Calls onViewVisible after a 300 ms delay once enough of the view's area is on screen. It can
 * fire again on later draws as long as observing continues.
 */
class ViewVisibilityTracker(
        private val view: View,
        private val minVisibleAreaPercentage: Float,
        private val onViewVisible: (ViewVisibilityTracker) -> Unit
) {

    private val rect = Rect()
    private val handler = Handler()
    private var isVisibilityCheckScheduled = false

    private val visibilityCheckRunnable = Runnable {
        // Cleared before checking, so the next pre-draw can schedule a new check.
        isVisibilityCheckScheduled = false
        if (isViewVisible()) {
            onViewVisible(this@ViewVisibilityTracker)
        }
    }

    /**
     * Schedules a delayed visibility check whenever the view tree is about to be drawn
     */
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        // Only one check is scheduled at a time
        if (!isVisibilityCheckScheduled) {
            // TODO: move delay via some DI approach
            handler.postDelayed(visibilityCheckRunnable, 300)
            isVisibilityCheckScheduled = true
        }
        // Returning true lets the pending draw go ahead.
        true
    }

    fun startObservingView() {
        // A dead observer throws when listeners are added or removed.
        if (view.viewTreeObserver.isAlive) {
            view.viewTreeObserver.addOnPreDrawListener(preDrawListener)
        }
    }

    fun stopObservingView() {
        if (view.viewTreeObserver.isAlive) {
            view.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        }
        // A check still pending is dropped, so it can't fire after observing stops.
        handler.removeCallbacks(visibilityCheckRunnable)
        isVisibilityCheckScheduled = false
    }

    private fun isViewVisible(): Boolean {
        // We must check view's visibility and global rect inside this callback
        if (view.visibility != View.VISIBLE || view.parent == null) {
            return false
        }

        // Use getGlobalVisibleRect() to define what part of the view
        // is visible within its parent (RecyclerView)
        return if (view.getGlobalVisibleRect(rect)) {
            val visibilityRectArea = rect.width() * rect.height()
            val itemArea = view.width * view.height
            // Calculate visible rectangle's area percentage from the
            // whole view's area and determine whether it satisfies
            // required minimal percentage
            val isViewVisibleEnough = ((visibilityRectArea.toFloat() * 100) / itemArea)  >= minVisibleAreaPercentage
            Log.d("ZIZI", "VIEW VISIBLE = ${isViewVisibleEnough} (${rect.width() * rect.height()} of ${view.width * view.height})")
            isViewVisibleEnough
        } else {
            // If we can't determine view's global visible rectangle -
            // don't allow omitting its visibility
            false
        }
    }
}
