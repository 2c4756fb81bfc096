/*
 * GL renderer for the wallpaper that draws the active effect each frame and tracks viewport size,
 * elapsed time and recent touch points read by the images. It starts in on-demand mode and draws
 * one frame when the surface size changes or an effect is set up; startRenderLoop switches to
 * continuous drawing. isViewportChanged stays true from a resize until the end of the next drawn
 * frame, so images can rebuild their projection during effect.update.
 */
package net.solbeno.bamboolivewallpaperlib.renderer

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.view.MotionEvent
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import net.solbeno.bamboolivewallpaperlib.LiveWallpaperLogger
import net.solbeno.bamboolivewallpaperlib.effects.Effect
import net.solbeno.bamboolivewallpaperlib.effects.EmptyEffect

class LiveWallpaperRenderer(val context: Context, private val surfaceView: GLSurfaceView, val isPreviewMode: Boolean)
    : GLSurfaceView.Renderer {
    var isViewportChanged = false
        private set
    var viewportWidth = 0
        private set
    var viewportHeight = 0
        private set
    private val globalTimeStart = System.nanoTime()
    private var touchIndex = 0

    var effect: Effect = EmptyEffect(this)
        private set

    val touches = FloatArray(3 * 5) /* x,y,time for max 5 touches */

    private val fpsMeasurement = FpsMeasurement()

    override fun onSurfaceCreated(gl10: GL10, eglConfig: EGLConfig) {
        stopRenderLoop()
    }

    override fun onSurfaceChanged(gl10: GL10, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        viewportWidth = width
        viewportHeight = height
        isViewportChanged = true
        surfaceView.requestRender()
    }

    override fun onDrawFrame(gl10: GL10) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        GLES20.glEnable(GLES20.GL_CULL_FACE)
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        GLES20.glDepthFunc(GLES20.GL_LEQUAL)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        effect.update()
        effect.draw()

        // Restores the default depth function after drawing with LEQUAL.
        GLES20.glDepthFunc(GLES20.GL_LESS)

        fpsMeasurement.recordFps()
        // Cleared only after effect.update so every image updated in this frame sees the flag.
        isViewportChanged = false
    }

    fun getCurrentTime(): Double {
        return (System.nanoTime() - globalTimeStart).toDouble() / 1_000_000_000
    }

    fun handleTouch(motionEvent: MotionEvent) {
        try {
            val x = motionEvent.rawX
            val y = motionEvent.rawY
            val t = (System.nanoTime() - globalTimeStart) / 1e9f

            // A touch near a recent one is ignored entirely
            for (i in 0..4) {
                // Example: a touch at 100,100 at 4.0 s is dropped if a slot holds 130,80 from 2.0
                // s, since 2.0 s is under 2.5 and both distances are under 50 pixels.
                val touchTime = t - touches[3 * i + 2]
                if (touchTime < 2.5f) {
                    if (Math.abs(x - touches[3 * i + 0]) < 50 && Math.abs(y - touches[3 * i + 1]) < 50) {
                        return
                    }
                }
            }
            // Slots form a ring of five, so once all are filled the oldest entry is overwritten.
            touches[3 * touchIndex + 0] = x
            touches[3 * touchIndex + 1] = y
            touches[3 * touchIndex + 2] = t
            touchIndex++

            if (touchIndex >= 5) {
                touchIndex = 0
            }
        } catch (e: IllegalArgumentException) {
            LiveWallpaperLogger.logException(e)
        }

        effect.handleTouch(motionEvent)
    }

    fun requestRender() {
        surfaceView.requestRender()
    }

    fun startRenderLoop() {
        surfaceView.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
    }

    fun stopRenderLoop() {
        surfaceView.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        fpsMeasurement.reset()
    }

    fun handleSingleTap(event: MotionEvent) {
        effect.handleSingleTap(event)
    }

    fun handleVisibilityChange(visible: Boolean) {
        effect.handleVisibilityChange(visible)
    }

    /**
     * The old effect is destroyed before being replaced; the new one is not set up here.
     */
    fun setActiveEffect(effect: Effect) {
        this.effect.destroy()
        this.effect = effect
    }

    /**
     * Destroys and then sets up the current effect with the wallpaper bitmap, then asks for one
     * frame to show the result.
     */
    fun setupEffectAndRender(wallpaper: Bitmap) {
        effect.destroy()
        effect.setup(wallpaper)
        surfaceView.requestRender()
    }
}
