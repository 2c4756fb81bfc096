/*
 * Wraps a linked shader program whose uniform and attribute locations are looked up by name right
 * after linking, and feeds one image's per-draw state into them. setUniforms writes to whichever
 * program is current, so use must be called first, as Image.draw does. A name the shader does not
 * declare yields location -1, and GL ignores uniform writes to -1.
 */
package net.solbeno.bamboolivewallpaperlib.renderer

import android.opengl.GLES20
import java.nio.FloatBuffer

class ImageShaderProgram(vertexShaderCode: String, fragmentShaderCode: String) : ShaderProgram() {
    var positionAttributeLocation: Int = 0
        private set
    var texCoordAttributeLocation: Int = 0
        private set

    private var uModelMatrixLocation: Int = 0
    private var uViewMatrixLocation: Int = 0
    private var uProjectionMatrixLocation: Int = 0
    private var uTextureMatrixLocation: Int = 0
    private var uGlobalTimeSecsLocation: Int = 0
    private var uGlobalTimeMillisLocation: Int = 0
    private var uTex1Location: Int = 0
    private var uResolutionLocation: Int = 0
    private var uTexSize1Location: Int = 0
    private var uTouchesLocation: Int = 0
    private var uAlphaLocation: Int = 0

    /**
     * Runs build here, so the locations are valid as soon as construction ends.
     */
    init {
        build(vertexShaderCode, fragmentShaderCode)
    }

    /**
     * Overrides the base build so that relinking also refreshes every cached location.
     */
    override fun build(vertexShaderCode: String, fragmentShaderCode: String) {
        super.build(vertexShaderCode, fragmentShaderCode)

        uModelMatrixLocation = getUniformLocation("u_ModelMatrix")
        uViewMatrixLocation = getUniformLocation("u_ViewMatrix")
        uProjectionMatrixLocation = getUniformLocation("u_ProjectionMatrix")
        uTextureMatrixLocation = getUniformLocation("u_TextureMatrix")
        uGlobalTimeSecsLocation = getUniformLocation("u_GlobalTimeSecs")
        uGlobalTimeMillisLocation = getUniformLocation("u_GlobalTimeMillis")
        uTex1Location = getUniformLocation("u_Tex1")
        uResolutionLocation = getUniformLocation("u_Resolution")
        uTexSize1Location = getUniformLocation("u_TexSize1")
        uTouchesLocation = getUniformLocation("u_Touches")
        uAlphaLocation = getUniformLocation("u_Alpha")

        positionAttributeLocation = getAttribLocation("a_Position")
        texCoordAttributeLocation = getAttribLocation("a_TextureCoordinates")
    }

    private fun getUniformLocation(uniformName: String): Int {
        return GLES20.glGetUniformLocation(program, uniformName)
    }

    private fun getAttribLocation(attribName: String): Int {
        return GLES20.glGetAttribLocation(program, attribName)
    }

    fun setUniforms(
            globalTime: Double,
            modelMatrix: FloatArray,
            viewMatrix: FloatArray,
            projectionMatrix: FloatArray,
            texture: Texture,
            widthViewport: Int,
            heightViewport: Int,
            alpha: Float,
            touches: FloatArray
    ) {
        // Matrices are passed column-major without transposing, the layout android.opengl.Matrix
        // produces.
        GLES20.glUniformMatrix4fv(uModelMatrixLocation, 1, false, modelMatrix, 0)
        GLES20.glUniformMatrix4fv(uViewMatrixLocation, 1, false, viewMatrix, 0)
        GLES20.glUniformMatrix4fv(uProjectionMatrixLocation, 1, false, projectionMatrix, 0)
        GLES20.glUniformMatrix4fv(uTextureMatrixLocation, 1, false, texture.textureMatrix, 0)
        // Time is split into whole seconds and the millisecond remainder; at 12.3456 s the shader
        // gets 12 and 345.
        GLES20.glUniform1i(uGlobalTimeSecsLocation, globalTime.toInt())
        val ms: Long = (1000.0 * globalTime).toLong()
        GLES20.glUniform1i(uGlobalTimeMillisLocation, (ms % 1000).toInt())
        // The texture goes to unit 0 and the sampler is pointed at that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(texture.glTextureTarget, texture.id)
        GLES20.glUniform1i(uTex1Location, 0)
        GLES20.glUniform2f(uTexSize1Location, texture.width.toFloat(), texture.height.toFloat())
        GLES20.glUniform2f(uResolutionLocation, widthViewport.toFloat(), heightViewport.toFloat())
        GLES20.glUniform1f(uAlphaLocation, alpha)
        // The 15 touch floats are read as five vec3 values of x, y and time.
        GLES20.glUniform3fv(uTouchesLocation, 5, FloatBuffer.wrap(touches))
    }
}
