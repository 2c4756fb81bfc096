package net.solbeno.bamboolivewallpaperlib.renderer

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix

/**
 * A GL texture with its size in pixels. GL calls must run on the renderer's thread.
 */
abstract class Texture {
    var id = 0
        protected set
    var width = 0
        private set
    var height = 0
        private set
    /** Set when the size changes; Image clears it after it has realigned. */
    var isSizeChanged = false
    open val isReadyToDisplay: Boolean
        get() = id != 0
    val textureMatrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
    open val glTextureTarget: Int
        get() = GLES20.GL_TEXTURE_2D

    /** Uploads the bitmap, creating the GL texture on the first call. */
    fun load(bitmap: Bitmap) {
        if (id == 0) {
            id = generateTexture(glTextureTarget)
        }
        GLES20.glBindTexture(glTextureTarget, id)
        GLUtils.texImage2D(glTextureTarget, 0, bitmap, 0)
        setSize(bitmap.width, bitmap.height)
    }

    open fun unload() {
        if (id != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(id), 0)
            id = 0
        }
    }

    /** Called once a frame before drawing; subclasses refresh their content here. */
    open fun update(context: Context) {}

    protected fun setSize(width: Int, height: Int) {
        if (width != this.width || height != this.height) {
            this.width = width
            this.height = height
            isSizeChanged = true
        }
    }

    protected fun generateTexture(target: Int): Int {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        GLES20.glBindTexture(target, ids[0])
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        return ids[0]
    }
}
