package net.solbeno.wallpaperboard.livewallpaper

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.GestureDetector
import android.view.MotionEvent
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer

/**
 * Hands the preview's touches and single taps to the renderer on the GL thread. Events are copied,
 * because the view recycles them once dispatch returns.
 */
class LiveWallpaperTouchHelper(context: Context,
                               private val glSurfaceView: GLSurfaceView,
                               private val renderer: LiveWallpaperRenderer) {

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            val tap = MotionEvent.obtain(event)
            glSurfaceView.queueEvent { renderer.handleSingleTap(tap) }
            return true
        }
    })

    fun handleTouchEvent(motionEvent: MotionEvent) {
        val touch = MotionEvent.obtain(motionEvent)
        glSurfaceView.queueEvent { renderer.handleTouch(touch) }
        gestureDetector.onTouchEvent(motionEvent)
    }
}
