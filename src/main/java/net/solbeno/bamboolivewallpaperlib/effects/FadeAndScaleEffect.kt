/*
 * Shows a centered image and an overlay over the wallpaper: on show they fade from 0 to 1 and
 * scale from 0.7 to 1 over 100 ms, and on hide both animations play backward. A single tap toggles
 * the image. Showing first waits a delay read from preferences on a Handler, then plays forward.
 * The scale animator's finish listener commits the visible state and stops the render loop.
 * Auto-hide records a start time that update checks every frame, so the loop must keep running
 * while it waits. Wallpaper visibility changes snap the image fully shown or hidden with no
 * animation.
 */
package net.solbeno.bamboolivewallpaperlib.effects

import android.graphics.Bitmap
import android.os.Handler
import android.view.MotionEvent

import net.solbeno.bamboolivewallpaperlib.LiveWallpaperPreferences
import net.solbeno.bamboolivewallpaperlib.R
import net.solbeno.bamboolivewallpaperlib.effects.images.CenteredImage
import net.solbeno.bamboolivewallpaperlib.effects.images.OverlayImage
import net.solbeno.bamboolivewallpaperlib.effects.images.WallpaperImage
import net.solbeno.bamboolivewallpaperlib.renderer.BitmapTexture
import net.solbeno.bamboolivewallpaperlib.renderer.FloatAnimator
import net.solbeno.bamboolivewallpaperlib.renderer.ImageShaderProgram
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboolivewallpaperlib.renderer.Texture
import net.solbeno.bamboolivewallpaperlib.util.TextResourceReader

abstract class FadeAndScaleEffect(effectId: String, renderer: LiveWallpaperRenderer,
                                  private val textResourceReader: TextResourceReader,
                                  private var isAlwaysVisible: Boolean,
                                  private var isHiddenWhenInvisible: Boolean,
                                  private var isAutoHideEnabled: Boolean,
                                  private var autoHideTimeoutSeconds: Int) : Effect(effectId, renderer) {

    /**
     * The committed state, changed only by the finish listener or a snap; the per-image flags
     * already turn true when a show animation starts.
     */
    private var isImageVisible = false
    /**
     * -1 means no auto-hide is pending; otherwise it holds the wall-clock millis when the
     * countdown began.
     */
    private var autoHideStartTime = -1L
    /**
     * Non-null while a show is waiting on the handler; isImageShowing counts that as already
     * showing.
     */
    private var delayedShowImageRunnable: Runnable? = null
    private val handler = Handler()

    private val fadeAnimator = FloatAnimator(ANIMATION_DURATION_MILLIS, 0f, 1f)
    /**
     * Both animators are always started and reversed together; only scaleAnimator gets listeners,
     * so it alone decides when an animation has ended.
     */
    private val scaleAnimator = FloatAnimator(ANIMATION_DURATION_MILLIS, START_SCALE, 1f)

    fun setImageVisible(isImageVisible: Boolean) {
        this.isImageVisible = isImageVisible
    }

    protected abstract val IMAGE: String
    protected abstract val OVERLAY_IMAGE: String

    override fun setup(wallpaper: Bitmap) {
        var shaderText = textResourceReader.readTextFileFromResource(renderer.context, R.raw.bamboolivewallpaper_image_vertex_shader)
        var shaderFrag = textResourceReader.readTextFileFromResource(renderer.context, R.raw.bamboolivewallpaper_image_fragment_shader_nothing)
        // mutableMapOf keeps insertion order, so the wallpaper, overlay and image are drawn in
        // that order, back to front; the wallpaper's fade is fixed at 1.
        addImage(Effect.WALLPAPER_IMAGE,
                WallpaperImage(renderer, ImageShaderProgram(shaderText, shaderFrag), BitmapTexture(wallpaper), { 1f }))

        shaderText = textResourceReader.readTextFileFromResource(renderer.context, R.raw.bamboolivewallpaper_image_vertex_shader)
        shaderFrag = textResourceReader.readTextFileFromResource(renderer.context, R.raw.bamboolivewallpaper_image_fragment_shader_fade)

        val overlayImageTexture = createOverlayImageTexture()
        // Each texture is filled from the context before its image is created.
        overlayImageTexture.update(renderer.context)

        addImage(OVERLAY_IMAGE,
                OverlayImage(renderer, ImageShaderProgram(shaderText, shaderFrag), overlayImageTexture,
                        { fadeAnimator.currentValue }))

        val imageTexture = createImageTexture()
        imageTexture.update(renderer.context)

        // The overlay and the image share the fade value, but only the image is also scaled.
        addImage(IMAGE,
                CenteredImage(renderer, ImageShaderProgram(shaderText, shaderFrag), imageTexture,
                        { fadeAnimator.currentValue }, { scaleAnimator.currentValue }))

        initAnimators(renderer)
    }

    override fun update() {
        super.update()
        fadeAnimator.update()
        scaleAnimator.update()
        maybeAutoHide()
    }

    override fun handleSingleTap(event: MotionEvent) {
        // Taps are ignored when the image is pinned visible.
        if (isAlwaysVisible) {
            return
        }

        // Tapping while the hide animation runs finds the image still visible, so
        // startHidingImage returns early.
        val shouldShow = !isImageVisible(IMAGE)
        if (shouldShow) {
            startShowingImage()

            // The finish listener cancels this and schedules again, so the timeout counts from
            // when the image is fully shown.
            maybeScheduleAutoHide()
        } else {
            startHidingImage()

            cancelAutoHide()
        }
    }

    override fun handleVisibilityChange(visible: Boolean) {
        if (visible) {
            // Example: with always-visible, hidden-when-invisible and auto-hide all false, the
            // image comes back shown; with only auto-hide true, it comes back hidden.
            val shouldBeVisible = isAlwaysVisible || (!isHiddenWhenInvisible && !isAutoHideEnabled)
            if (shouldBeVisible) {
                showImage()
            } else {
                hideImage()
            }

            renderer.requestRender()
        }

        if (!visible && !isAlwaysVisible && isHiddenWhenInvisible) {
            // Cancelled here so a countdown left running can't fire a hide once the wallpaper is
            // visible again.
            cancelAutoHide()

            hideImage()

            renderer.requestRender()
        }
    }

    protected abstract fun createOverlayImageTexture(): Texture
    protected abstract fun createImageTexture(): Texture

    private fun initAnimators(renderer: LiveWallpaperRenderer) {
        scaleAnimator.onStartedListener = {
            setImageVisible(IMAGE, true)
            setImageVisible(OVERLAY_IMAGE, true)
        }
        // isPlayingForward tells which direction just ended: forward means shown, backward means
        // hidden.
        scaleAnimator.onFinishedListener = {
            val isVisible = it.isPlayingForward

            setImageVisible(IMAGE, isVisible)
            setImageVisible(OVERLAY_IMAGE, isVisible)
            setImageVisible(isVisible)

            cancelAutoHide()

            renderer.stopRenderLoop()

            if (isVisible) {
                // The image was shown and if auto-hide is enabled, schedule it to be hidden.
                maybeScheduleAutoHide()
            }
        }
    }

    private val isAutoHideScheduled get() = autoHideStartTime != -1L

    /**
     * The render loop is started because maybeAutoHide runs only from update.
     */
    private fun maybeScheduleAutoHide() {
        if (isAlwaysVisible || !isAutoHideEnabled) {
            return
        }

        // Keeps an existing start time, so repeated calls don't extend the timeout.
        if (!isAutoHideScheduled) {
            autoHideStartTime = System.currentTimeMillis()
        }

        renderer.startRenderLoop()
    }

    private fun cancelAutoHide() {
        autoHideStartTime = -1L
    }

    private fun maybeAutoHide() {
        if (isAlwaysVisible || !isAutoHideEnabled || !isAutoHideScheduled) {
            return
        }

        val currentTime = System.currentTimeMillis()
        // Example: a timeout of 5 gives 5000 ms. The hide starts on the first frame at or after
        // that, and later frames return early in startHidingImage while the hide plays.
        if (currentTime - autoHideStartTime >= (autoHideTimeoutSeconds * 1000)) {
            // Time to hide the image
            startHidingImage()
        }
    }

    private fun startShowingImage() {
        // Skipped while a delayed show is pending or the forward animation is playing.
        if (isImageShowing) {
            return
        }

        val showDelay = LiveWallpaperPreferences.getCalendarEffectShowDelay(renderer.context)
        // The preference value is used as milliseconds for postDelayed.
        scheduleDelayedShowImage(showDelay.toLong())
    }

    private fun startHidingImage() {
        if (isImageHiding) {
            return
        }

        // Dropping a pending show keeps it from firing after the hide and replaying forward.
        cancelDelayedShowImage()
        renderer.startRenderLoop()
        scaleAnimator.playBackward()
        fadeAnimator.playBackward()
    }

    private fun showImage() {
        cancelDelayedShowImage()
        setImageVisible(IMAGE, true)
        setImageVisible(OVERLAY_IMAGE, true)
        // Putting both animators at their end values makes the drawn fade and scale 1 right away,
        // and a later tap starts the hide from there.
        scaleAnimator.resetToEnd()
        fadeAnimator.resetToEnd()
        isImageVisible = true
    }

    private fun hideImage() {
        cancelDelayedShowImage()
        setImageVisible(IMAGE, false)
        setImageVisible(OVERLAY_IMAGE, false)
        scaleAnimator.resetToBeginning()
        fadeAnimator.resetToBeginning()
        isImageVisible = false
    }

    private fun scheduleDelayedShowImage(delayMillis: Long) {
        delayedShowImageRunnable = Runnable {
            // Cleared first, so from here isImageShowing depends only on the animator.
            delayedShowImageRunnable = null

            renderer.startRenderLoop()
            scaleAnimator.playForward()
            fadeAnimator.playForward()
        }

        handler.postDelayed(delayedShowImageRunnable, delayMillis)
    }

    private fun cancelDelayedShowImage() {
        handler.removeCallbacks(delayedShowImageRunnable)
        delayedShowImageRunnable = null
    }

    private val isImageShowing: Boolean
        get() = delayedShowImageRunnable != null || scaleAnimator.isStarted && scaleAnimator.isPlayingForward

    private val isImageHiding: Boolean
        get() = scaleAnimator.isStarted && !scaleAnimator.isPlayingForward

    companion object {

        private const val ANIMATION_DURATION_MILLIS = 100
        private const val START_SCALE = 0.7f
    }
}
