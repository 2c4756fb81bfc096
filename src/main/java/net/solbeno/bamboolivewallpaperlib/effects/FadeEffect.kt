package net.solbeno.bamboolivewallpaperlib.effects

import android.graphics.Bitmap
import android.os.Handler
import android.view.MotionEvent

import net.solbeno.bamboolivewallpaperlib.LiveWallpaperPreferences
import net.solbeno.bamboolivewallpaperlib.R
import net.solbeno.bamboolivewallpaperlib.effects.images.WallpaperImage
import net.solbeno.bamboolivewallpaperlib.renderer.BitmapTexture
import net.solbeno.bamboolivewallpaperlib.renderer.FloatAnimator
import net.solbeno.bamboolivewallpaperlib.renderer.ImageShaderProgram
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboolivewallpaperlib.renderer.Texture
import net.solbeno.bamboolivewallpaperlib.util.TextResourceReader

/**
 * Base abstract class for creating effects where an image is faded in and
 * out of the screen.
 */
abstract class FadeEffect(
    effectId: String,
    renderer: LiveWallpaperRenderer,
    private val textResourceReader: TextResourceReader,
    fadeDurationMillis: Int,
    private var isAlwaysVisible: Boolean,
    private var isHiddenWhenInvisible: Boolean,
    private var isAutoHideEnabled: Boolean,
    private var autoHideTimeoutSeconds: Int
) : Effect(effectId, renderer) {

    /** The center image for this effect. */
    protected abstract val IMAGE: String

    /** The shader used to create the center image for the effect. */
    protected abstract val imageVertexShader: Int

    /** The shader used to create the center image for the effect. */
    protected abstract val imageFragmentShader: Int

    /** Whether the center image is visible. */
    private var isImageVisible: Boolean = false

    /**
     * Changes only the private flag; whether IMAGE is drawn is set through the two-argument
     * overload.
     */
    fun setImageVisible(isImageVisible: Boolean) {
        this.isImageVisible = isImageVisible
    }

    /** Time when auto-hide for the image was started **/
    private var autoHideStartTime = -1L

    /**
     * Created without a Looper argument, so delayed shows run on the thread that constructed the
     * effect, which must have a Looper.
     */
    private val handler = Handler()
    private val fadeAnimator: FloatAnimator

    /**
     * Non-null only while a delayed show is pending; isImageShowing depends on this.
     */
    private var delayedShowImageRunnable: Runnable? = null

    override fun setup(wallpaper: Bitmap) {
        // Add the base wallpaper image, display it at 100%
        val wallpaperVertexShaderCode = textResourceReader.readTextFileFromResource(
            renderer.context, R.raw.bamboolivewallpaper_image_vertex_shader)
        val wallpaperFragmentShaderCode = textResourceReader.readTextFileFromResource(
            renderer.context, R.raw.bamboolivewallpaper_image_fragment_shader_nothing)
        addImage(
            WALLPAPER_IMAGE,
            WallpaperImage(
                renderer,
                ImageShaderProgram(wallpaperVertexShaderCode, wallpaperFragmentShaderCode),
                BitmapTexture(wallpaper),
                { 1.0f }
            )
        )

        // Add the image that will be faded in and out
        val imageVertexShaderCode = textResourceReader.readTextFileFromResource(
            renderer.context,  imageVertexShader)
        val imageFragmentShaderCode = textResourceReader.readTextFileFromResource(
            renderer.context, imageFragmentShader)
        val imageTexture = createImageTexture()
        imageTexture.update(renderer.context)
        // The image's alpha is taken from the animator, so 0 is hidden and 1 is fully shown.
        addImage(
            IMAGE,
            WallpaperImage(
                renderer,
                ImageShaderProgram(imageVertexShaderCode, imageFragmentShaderCode),
                imageTexture,
                { fadeAnimator.currentValue } // Keep track of the animation's progress.
            )
        )

        // Setup the animators
        initAnimators()
    }

    override fun update() {
        super.update()

        // Update the animation progress.
        fadeAnimator.update()

        // Auto-hide the image if the timeout has been reached
        maybeAutoHide()
    }

    override fun handleSingleTap(event: MotionEvent) {
        // Taps have no effect when the image is always visible
        if (isAlwaysVisible) {
            return
        }

        // Toggle between showing and hiding the center image.
        val shouldShow = !isImageVisible(IMAGE)
        if (shouldShow) {
            // If the image wasn't visible, start showing it and schedule auto-hide
            startShowingImage()
            // Keeps an already pending show; the auto-hide start time set here is reset when the
            // fade-in finishes.
            maybeScheduleAutoHide()
        } else {
            // If the image was visible, start hiding it and stop auto-hide
            startHidingImage()
            cancelAutoHide()
        }
    }

    /**
     * Sets up fade in/out animators.
     */
    private fun initAnimators() {
        fadeAnimator.onStartedListener = {
            setImageVisible(IMAGE, true)
            // Marked drawn in both directions so the fade-out stays visible until it ends.
            if (it.isPlayingForward) {
                onFadeInStarted()
            }
        }
        fadeAnimator.onFinishedListener = {
            // Stays drawn only after a fade-in; after a fade-out it is hidden at value 0.
            setImageVisible(IMAGE, it.isPlayingForward)
            isImageVisible = it.isPlayingForward

            // When the fade finishes, disable auto-hide and stop the render loop.
            cancelAutoHide()
            // Stopping must come before rescheduling, since maybeScheduleAutoHide restarts the
            // loop; the reverse order would leave rendering off while the timeout runs.
            renderer.stopRenderLoop()

            // When the image is going to be displayed, schedule auto-hide
            if (it.isPlayingForward) {
                // Follows cancelAutoHide, so the timeout counts from the end of the fade-in rather
                // than from the tap.
                maybeScheduleAutoHide()
            }

            // Call appropriate method in derived class
            if (it.isPlayingForward) {
                onFadeInFinished()
            } else {
                onFadeOutFinished()
            }
        }
    }

    private fun isAutoHideScheduled(): Boolean {
        // -1 means no auto-hide is pending.
        return autoHideStartTime != -1L
    }

    private fun maybeScheduleAutoHide() {
        if (!isAlwaysVisible && isAutoHideEnabled) {
            // If the image has just started displaying, set the start time
            // for auto-hide. If auto-hide has already been started, continue
            // already existing auto-hide
            if (!isAutoHideScheduled()) {
                // Keeps an existing start time, so repeated calls do not extend the timeout.
                autoHideStartTime = System.currentTimeMillis()
            }

            // Request rendering as long as we are waiting for the image to
            // auto-hide
            renderer.startRenderLoop()
        }
    }

    private fun cancelAutoHide() {
        autoHideStartTime = -1
    }

    private fun maybeAutoHide() {
        if (isAlwaysVisible || !isAutoHideEnabled) {
            // If this image is always visible, or auto-hide is disabled return
            return
        }

        // If auto-hide is scheduled, check if the timeout has been reached
        if (isAutoHideScheduled()) {
            val currentTime = System.currentTimeMillis()

            // If it has been too long, start auto hide
            if (currentTime - autoHideStartTime >= autoHideTimeoutSeconds * 1000) {
                startHidingImage()
            }
        }
    }

    /** Begins showing the image (will start rendering). */
    fun startShowingImage() {
        // The guard stops a second runnable from being posted; the field holds only one, so an
        // extra one could not be cancelled.
        if (!isImageShowing()) {
            val showDelay = LiveWallpaperPreferences.getCalendarEffectShowDelay(renderer.context)
            // The delay is re-read from preferences on every show.
            scheduleDelayedShowImage(showDelay.toLong())
        }
    }

    /** Begins hiding the image (will start rendering). */
    protected fun startHidingImage() {
        if (!isImageHiding()) {
            // Drops a pending show so it cannot start a fade-in after this fade-out.
            cancelDelayedShowImage()
            renderer.startRenderLoop()
            fadeAnimator.playBackward()
        }
    }

    /**
     * Sets the end state directly with no fade; any pending show or running fade is overridden.
     */
    private fun showImage() {
        cancelDelayedShowImage()
        setImageVisible(IMAGE, true)
        fadeAnimator.resetToEnd()
        isImageVisible = true

        // Call derived class method when image is shown, so that
        // derived class can react to this event if needed
        onShowImage()
    }

    /**
     * Mirror of showImage at value 0.
     */
    private fun hideImage() {
        cancelDelayedShowImage()
        setImageVisible(IMAGE, false)
        fadeAnimator.resetToBeginning()
        isImageVisible = false

        // Call derived class method when image is hidden, so that
        // derived class can react to this event if needed
        onHideImage()
    }

    private fun scheduleDelayedShowImage(delayMillis: Long) {
        delayedShowImageRunnable = Runnable {
            // Cleared first so that, once playing, isImageShowing relies on the animator state
            // alone.
            delayedShowImageRunnable = null

            renderer.startRenderLoop()
            fadeAnimator.playForward()
        }

        // Even a zero delay runs later from the handler's queue, not inline.
        handler.postDelayed(delayedShowImageRunnable, delayMillis)
    }

    private fun cancelDelayedShowImage() {
        handler.removeCallbacks(delayedShowImageRunnable)
        delayedShowImageRunnable = null
    }

    /** Is the image scheduled to be shown or fading in. */
    private fun isImageShowing(): Boolean {
        return delayedShowImageRunnable != null
            || (fadeAnimator.isStarted && fadeAnimator.isPlayingForward)
    }

    /** Is the image fading out. */
    private fun isImageHiding(): Boolean {
        return fadeAnimator.isStarted && !fadeAnimator.isPlayingForward
    }

    /** Override default Effect behavior */
    override fun handleVisibilityChange(visible: Boolean) {
        // Coming back into view jumps straight to the end state without a fade.
        if (visible) {
            // Display the image only if it is always visible, or if it is
            // neither hidden when invisible nor auto-hidden
            var shouldBeVisible = true
            // In these modes the image waits for a tap after returning.
            if (!isAlwaysVisible && (isHiddenWhenInvisible || isAutoHideEnabled)) {
                shouldBeVisible = false
            }

            if (shouldBeVisible) {
                showImage()
            } else {
                hideImage()
            }

            // Request to draw a single frame so the change is shown
            renderer.requestRender()
        }

        // Hide the image when becoming invisible, if it should be hidden then
        if (!visible && !isAlwaysVisible && isHiddenWhenInvisible) {
            // Stops the timer so no fade-out is started from the update loop after the image is
            // already hidden.
            cancelAutoHide()
            hideImage()
            renderer.requestRender()
        }
    }

    /** Create a Texture for the center image. */
    protected abstract fun createImageTexture(): Texture

    /** Called when fade-in animation started */
    protected open fun onFadeInStarted() {}

    /** Called when fade-in animation finished */
    protected open fun onFadeInFinished() {}

    /** Called when fade-out animation finished */
    protected open fun onFadeOutFinished() {}

    /** Called when the center image was shown directly, without fade-in */
    protected open fun onShowImage() {}

    /** Called when the center image was hidden directly, without fade-out */
    protected open fun onHideImage() {}

    init {
        // Forward play fades in from 0 to 1 over fadeDurationMillis; backward play fades out.
        fadeAnimator = FloatAnimator(fadeDurationMillis, 0f, 1f)
    }
}
