/*
 * Runs a wallpaper engine whose GLSurfaceView draws on the engine's own surface, with
 * LiveWallpaperRenderer doing the drawing on the GL thread. On creation and whenever it becomes
 * visible, the engine rereads the effect id and wallpaper url from LiveWallpaperPreferences. It
 * builds a new effect, or loads a new bitmap through Glide, only when the stored value differs
 * from the one it last applied. Touches, taps, visibility changes, effect activation, loaded
 * bitmaps and effect data all reach the renderer through queueEvent. Subclasses supply each effect
 * and the LiveData that feeds it.
 */
package net.solbeno.bamboolivewallpaperlib.service

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.IOException
import net.solbeno.bamboolivewallpaperlib.LiveWallpaperLogger
import net.solbeno.bamboolivewallpaperlib.LiveWallpaperPreferences
import net.solbeno.bamboolivewallpaperlib.effects.Effect
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboolivewallpaperlib.util.LiveWallpaperImageSignature

/**
 * Draws the wallpaper stored by LiveWallpaperPreferences with the stored effect, through OpenGL
 * ES 2 on the engine's surface. The app's service creates the effects and their live data.
 */
abstract class LiveWallpaperService : LifecycleWallpaperService() {

    /**
     * Called when the stored effect id differs from the one the engine last built; isPreviewMode
     * receives the engine's isPreview.
     */
    abstract fun createEffect(effectId: String, renderer: LiveWallpaperRenderer, context: Context, isPreviewMode: Boolean): Effect

    /**
     * The returned LiveData is observed until the next effect change or onDestroy, and each value
     * it emits goes to the renderer's current effect on the GL thread.
     */
    abstract fun createEffectLiveData(effectId: String, context: Context): LiveData<Any>

    override fun onCreateEngine(): Engine = GLEngine()

    inner class GLEngine : Engine() {
        // Read when a new effect is activated and when a load completes. While it is null, a newly
        // activated effect waits for the wallpaper load before setup.
        var wallpaperBitmap: Bitmap? = null
        private lateinit var glSurfaceView: WallpaperGLSurfaceView
        private lateinit var renderer: LiveWallpaperRenderer
        private lateinit var gestureDetector: GestureDetector
        private lateinit var effect: Effect
        // These hold the last applied id and url; comparing them with the stored preferences skips
        // rebuilding an unchanged effect or reloading an unchanged wallpaper.
        private var effectId = ""
        private var wallpaperUrl = ""
        private var effectLiveData: LiveData<Any>? = null
        // Effect data is handed to the GL thread, where the effect's state is touched.
        private val effectDataObserver = Observer<Any> { data ->
            glSurfaceView.queueEvent {
                renderer.effect.setData(data)
                renderer.requestRender()
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            val context = this@LiveWallpaperService
            glSurfaceView = WallpaperGLSurfaceView(context)
            // Requests an OpenGL ES 2.0 context, which must be set before setRenderer.
            glSurfaceView.setEGLContextClientVersion(2)
            // Asks to keep the EGL context, and with it textures and programs, across the onPause
            // that runs each time the wallpaper is hidden.
            glSurfaceView.preserveEGLContextOnPause = true
            renderer = LiveWallpaperRenderer(context, glSurfaceView, isPreview)
            glSurfaceView.setRenderer(renderer)
            gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(event: MotionEvent): Boolean {
                    // Copied for the same reason as touches in onTouchEvent, because the tap runs
                    // later on the GL thread.
                    val tap = MotionEvent.obtain(event)
                    glSurfaceView.queueEvent { renderer.handleSingleTap(tap) }
                    return true
                }
            })
            // Without this the engine receives no onTouchEvent calls.
            setTouchEventsEnabled(true)
            // The first call finds both fields differing from the stored values, so it builds the
            // effect and starts the wallpaper load.
            loadEffectAndWallpaper()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                glSurfaceView.onResume()
                // The helper may have stored a new url or effect while this engine kept running.
                loadEffectAndWallpaper()
                maybeShowHelpText()
            }
            // The order queues the change after onResume when shown and before onPause when
            // hidden.
            glSurfaceView.queueEvent { renderer.handleVisibilityChange(visible) }
            if (!visible) {
                glSurfaceView.onPause()
            }
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            // The detector reads the event synchronously, so only the queued handler needs a copy.
            gestureDetector.onTouchEvent(event)
            // The system recycles the event after this returns, so the GL thread gets a copy.
            val touch = MotionEvent.obtain(event)
            glSurfaceView.queueEvent { renderer.handleTouch(touch) }
        }

        override fun onDestroy() {
            // The observer is removed first, so no further data is queued for an effect that is
            // about to be destroyed.
            effectLiveData?.removeObserver(effectDataObserver)
            glSurfaceView.queueEvent { renderer.effect.destroy() }
            // Posted after the effect's destroy, then detaches the view, which ends its GL thread.
            glSurfaceView.onDestroy()
            super.onDestroy()
        }

        /** Creates the stored effect and loads the stored wallpaper, each only when it changed. */
        private fun loadEffectAndWallpaper() {
            val context = this@LiveWallpaperService
            val storedEffectId = LiveWallpaperPreferences.getEffectId(context)
            if (storedEffectId != effectId) {
                effectId = storedEffectId
                // Built on the calling thread. Only its activation is queued, and it captures
                // newEffect rather than the field, so a later change cannot swap what runs.
                val newEffect = createEffect(effectId, renderer, context, isPreview)
                effect = newEffect
                glSurfaceView.queueEvent {
                    renderer.setActiveEffect(newEffect)
                    // If a bitmap is already loaded the new effect is set up with it at once;
                    // otherwise the onLoaded of loadWallpaper does it.
                    wallpaperBitmap?.let { renderer.setupEffectAndRender(it) }
                }
                // The old LiveData is dropped before the new one is observed, so exactly one
                // stream feeds the renderer.
                effectLiveData?.removeObserver(effectDataObserver)
                effectLiveData = createEffectLiveData(effectId, context).also {
                    // The service is the lifecycle owner, so delivery follows the service's
                    // lifecycle, not the engine's.
                    it.observe(context, effectDataObserver)
                }
            }
            val storedUrl = LiveWallpaperPreferences.getWallpaperUrl(context)
            if (storedUrl != wallpaperUrl) {
                wallpaperUrl = storedUrl
                loadWallpaper(storedUrl)
            }
        }

        private fun loadWallpaper(url: String) {
            val context = this@LiveWallpaperService
            // Runs when a load target finishes and sets up the renderer with whatever
            // wallpaperBitmap then holds, then replays the engine's current visibility. The
            // trailing Unit gives the lambda the type () -> Unit, because the let yields Unit?.
            val onLoaded = {
                wallpaperBitmap?.let { bitmap ->
                    glSurfaceView.queueEvent {
                        renderer.setupEffectAndRender(bitmap)
                        renderer.handleVisibilityChange(isVisible)
                    }
                }
                Unit
            }
            try {
                // Building the signature may throw IOException or IllegalArgumentException, and
                // either sends the load to the fallback path.
                val signature = LiveWallpaperImageSignature().create(context, url)
                // The signature joins Glide's cache key, so a changed image at the same url is not
                // served from cache.
                Glide.with(context).asBitmap().load(url)
                        .apply(RequestOptions.signatureOf(signature))
                        .into(LoadNormalWallpaperTarget(this, onLoaded))
            } catch (e: IOException) {
                loadFallbackWallpaper(url, e, onLoaded)
            } catch (e: IllegalArgumentException) {
                loadFallbackWallpaper(url, e, onLoaded)
            }
        }

        /** Without a signature a cached copy may be stale, so the image is read afresh. */
        private fun loadFallbackWallpaper(url: String, e: Exception, onLoaded: () -> Unit) {
            LiveWallpaperLogger.logException(e)
            Glide.with(this@LiveWallpaperService).asBitmap().load(url)
                    .apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(LoadFallbackWallpaperTarget(this, onLoaded))
        }

        private fun maybeShowHelpText() {
            val context = this@LiveWallpaperService
            // The help toast appears only outside preview, and the flag is cleared before showing
            // it, so it appears once per time the flag is set.
            if (!isPreview && LiveWallpaperPreferences.shouldShowHelpText(context)) {
                LiveWallpaperPreferences.setShowHelpText(context, false)
                val text = effect.getHelpText(context)
                // An effect with no help text shows no toast, but still consumes the flag.
                if (text.isNotEmpty()) {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
                }
            }
        }

        /** A GLSurfaceView that draws on the engine's surface instead of a window of its own. */
        private inner class WallpaperGLSurfaceView(context: Context) : GLSurfaceView(context) {
            override fun getHolder(): SurfaceHolder = this@GLEngine.surfaceHolder

            /**
             * Exposes the protected detach step, since this view is never attached to a window
             * that would call it.
             */
            fun onDestroy() = super.onDetachedFromWindow()
        }
    }
}
