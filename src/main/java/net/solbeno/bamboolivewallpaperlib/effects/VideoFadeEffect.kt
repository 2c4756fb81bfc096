package net.solbeno.bamboolivewallpaperlib.effects

import android.content.Context

import net.solbeno.bamboolivewallpaperlib.R
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboolivewallpaperlib.renderer.VideoTexture
import net.solbeno.bamboolivewallpaperlib.util.TextResourceReader

/**
 * This effect fades a video in over the wallpaper image, and fades it out
 * again when the video has finished.
 *
 * The class only needs to provide vertex and fragment shaders for the effect, and a
 * texture for the video. The rest of the functionality to fade the video in and
 * out is provided by the super class.
 */
class VideoFadeEffect(
    renderer: LiveWallpaperRenderer,
    textResourceReader: TextResourceReader,
    fadeDurationMillis: Int = 1000,
    isAlwaysVisible: Boolean = false,
    isHiddenWhenInvisible: Boolean = true,
    isAutoHideEnabled: Boolean = true,
    autoHideTimeoutSeconds: Int = 3
) : FadeEffect(
    ID,
    renderer,
    textResourceReader,
    fadeDurationMillis,
    isAlwaysVisible,
    isHiddenWhenInvisible,
    isAutoHideEnabled,
    autoHideTimeoutSeconds
) {

    override fun getHelpText(context: Context): String {
        return context.getString(R.string.bambooLiveWallpaperVideoFadeEffectHelpText)
    }

    override val IMAGE: String = VideoFadeEffect::class.qualifiedName + ".VIDEO_IMAGE"
    override val imageVertexShader = R.raw.bamboolivewallpaper_image_vertex_shader
    override val imageFragmentShader = R.raw.bamboolivewallpaper_image_fragment_shader_video

    override fun createImageTexture(): VideoTexture {
        // ::onVideoFinished starts the fade-out when the video ends. With the defaults the video
        // fades out 3 s after the fade-in ends, or earlier if it finishes first.
        return VideoTexture(renderer.context, -1, ::onVideoFinished)
    }

    /**
     * Playback starts with the fade-in, so the video is already running as it appears.
     */
    override fun onFadeInStarted() {
        super.onFadeInStarted()

        startVideoPlayback()
    }

    /**
     * The base listener stops the render loop just before this hook runs.
     */
    override fun onFadeInFinished() {
        super.onFadeInFinished()

        // Keep rendering so the playing video frames are drawn
        renderer.startRenderLoop()
    }

    override fun onFadeOutFinished() {
        super.onFadeOutFinished()

        // Playback stops after a fade-out and after a direct hide, so the video never keeps
        // playing while hidden.
        stopVideoPlayback()
    }

    override fun onHideImage() {
        super.onHideImage()

        stopVideoPlayback()
    }

    private fun onVideoFinished() {
        // No effect if a fade-out is already running.
        startHidingImage()
    }

    private fun startVideoPlayback() {
        val videoImage = getImage(IMAGE)
        if (videoImage != null) {
            renderer.startRenderLoop()
            (videoImage.texture as VideoTexture).startPlayback()
        }
    }

    private fun stopVideoPlayback() {
        val videoImage = getImage(IMAGE)
        if (videoImage != null) {
            (videoImage.texture as VideoTexture).stopPlayback()
        }
        // Rendering stops even when no video image is registered.
        renderer.stopRenderLoop()
    }

    companion object {
        const val ID = "VideoFadeEffect"

        fun getID(): String {
            return ID
        }
    }
}
