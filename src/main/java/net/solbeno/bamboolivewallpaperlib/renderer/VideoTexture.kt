package net.solbeno.bamboolivewallpaperlib.renderer

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.opengl.GLES11Ext
import android.os.Handler
import android.os.Looper
import android.view.Surface

/**
 * Plays the raw video resource [rawVideoResourceId] with MediaPlayer into a SurfaceTexture bound
 * to an external texture, and calls [onFinished] when the video ends. The id -1 names no video:
 * nothing is shown, and playback ends as soon as it starts.
 */
class VideoTexture(
        private val context: Context,
        private val rawVideoResourceId: Int,
        private val onFinished: () -> Unit
) : Texture() {
    private var surfaceTexture: SurfaceTexture? = null
    private var mediaPlayer: MediaPlayer? = null
    @Volatile
    private var isFrameAvailable = false
    private var hasFrame = false

    override val glTextureTarget: Int
        get() = GLES11Ext.GL_TEXTURE_EXTERNAL_OES

    override val isReadyToDisplay: Boolean
        get() = hasFrame

    /** Creates the external texture on the first call, then latches each new video frame. */
    override fun update(context: Context) {
        if (rawVideoResourceId == -1) {
            return
        }
        val texture = surfaceTexture ?: SurfaceTexture(generateTexture(glTextureTarget).also { id = it }).apply {
            setOnFrameAvailableListener { isFrameAvailable = true }
            surfaceTexture = this
        }
        if (isFrameAvailable) {
            isFrameAvailable = false
            texture.updateTexImage()
            texture.getTransformMatrix(textureMatrix)
            hasFrame = true
        }
    }

    fun startPlayback() {
        stopPlayback()
        val texture = surfaceTexture
        if (texture == null) {
            // No video to play: it ends at once, reported from the main looper like a
            // MediaPlayer completion.
            Handler(Looper.getMainLooper()).post { onFinished() }
            return
        }
        mediaPlayer = MediaPlayer.create(context, rawVideoResourceId)?.apply {
            setSurface(Surface(texture))
            setOnVideoSizeChangedListener { _, width, height -> setSize(width, height) }
            setOnCompletionListener { onFinished() }
            start()
        }
    }

    fun stopPlayback() {
        mediaPlayer?.release()
        mediaPlayer = null
        hasFrame = false
    }

    override fun unload() {
        stopPlayback()
        surfaceTexture?.release()
        surfaceTexture = null
        super.unload()
    }
}
