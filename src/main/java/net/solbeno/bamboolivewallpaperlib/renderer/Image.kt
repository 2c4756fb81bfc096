/*
 * Draws a texture as a screen-space quad through an ImageShaderProgram. The quad is sized in
 * texture pixels around the origin and projected orthographically in viewport pixels, so with an
 * identity model matrix the texture appears at native size in the viewport centre; subclasses move
 * and scale it through setPositionOnScreen. Each frame, update must run before draw: it refreshes
 * the texture, rebuilds geometry or projection when the texture or viewport changed, then calls
 * the subclass hook.
 */
package net.solbeno.bamboolivewallpaperlib.renderer

import android.opengl.GLES20
import android.opengl.Matrix
import java.nio.ByteBuffer

abstract class Image(
        protected val renderer: LiveWallpaperRenderer,
        private val program: ImageShaderProgram,
        val texture: Texture
) {
    var isVisible = true
    var alpha = 1.0f
    private val modelMatrix = FloatArray(16)
    private val viewMatrix = FloatArray(16)
    private val projectionMatrix = FloatArray(16)
    private val vertexArray =
            VertexArray(
                    floatArrayOf(
                            -1.0f,
                            1.0f,
                            0.0f, // positionTopLeft
                            1.0f,
                            1.0f,
                            0.0f, // positionTopRight
                            -1.0f,
                            -1.0f,
                            0.0f, // positionBottomLeft
                            1.0f,
                            -1.0f,
                            0.0f // positionBottomRight

                            ))
    /**
     * Texture v is 0 at the top vertices and 1 at the bottom ones, listed in the same vertex order
     * as the positions.
     */
    private val texCoordArray =
            VertexArray(
                    floatArrayOf(
                            0.0f,
                            0f,
                            1.0f,
                            0f,
                            0.0f,
                            1.0f,
                            1.0f,
                            1.0f
                            ))
    /**
     * Two triangles, top-left/bottom-right/top-right and bottom-left/bottom-right/top-left, both
     * counter-clockwise on screen so they survive the face culling the renderer enables under the
     * default front face.
     */
    private val indexArray: ByteBuffer =
            ByteBuffer.allocateDirect(6).put(byteArrayOf(0, 3, 1, 2, 3, 0)).apply { position(0) }

    init {
        Matrix.setIdentityM(modelMatrix, 0)
        Matrix.setIdentityM(viewMatrix, 0)
        Matrix.setIdentityM(projectionMatrix, 0)
        alignToTextureSize()
        updateProjectionMatrix()
    }

    fun update() {
        texture.update(renderer.context)

        if (texture.isSizeChanged) {
            alignToTextureSize()
        }

        if (renderer.isViewportChanged) {
            updateProjectionMatrix()
        }

        onUpdate()

        // Cleared only after onUpdate so the subclass can still see that the size changed this
        // frame.
        texture.isSizeChanged = false
    }

    fun draw() {
        if (isVisible && texture.isReadyToDisplay) {
            program.use()
            program.setUniforms(
                    renderer.getCurrentTime(),
                    modelMatrix,
                    viewMatrix,
                    projectionMatrix,
                    texture,
                    renderer.viewportWidth,
                    renderer.viewportHeight,
                    alpha,
                    renderer.touches)
            vertexArray.setVertexAttribPointer(0, program.positionAttributeLocation, 3, 0)
            texCoordArray.setVertexAttribPointer(0, program.texCoordAttributeLocation, 2, 0)
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_BYTE, indexArray)
        }
    }

    /**
     * Once this runs, draw does nothing because isVisible is false.
     */
    fun destroy() {
        isVisible = false
        program.delete()
        texture.unload()
    }

    protected fun setPositionOnScreen(
            viewportWidth: Int,
            viewportHeight: Int,
            left: Float,
            top: Float,
            right: Float,
            bottom: Float
    ) {
        // Example: a 100x50 texture placed in the box 0,0 to 200,100 on a 1000x2000 viewport gets
        // scale 2 on both axes and offsets x = 100 - 500 = -400, y = 1000 - 50 = 950.
        val scaleX = (right - left) / texture.width
        val scaleY = (bottom - top) / texture.height
        // The viewport halves use integer division, so odd sizes round down.
        val centerOffsetX = (right + left) / 2f - (viewportWidth / 2)
        // Screen y grows downward and the projection's y upward, so a box above the centre gets a
        // positive offset.
        val centerOffsetY = (viewportHeight / 2) - ((bottom + top) / 2f)
        // Translated before scaled in matrix order, so the offset stays in pixels.
        Matrix.setIdentityM(modelMatrix, 0)
        Matrix.translateM(modelMatrix, 0, centerOffsetX, centerOffsetY, 0f)
        Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1f)
    }

    private fun updateProjectionMatrix() {
        // Until the first surface size arrives the projection stays identity; it is rebuilt on the
        // first frame where the renderer reports a changed viewport.
        if (renderer.viewportWidth == 0 || renderer.viewportHeight == 0) {
            return
        }

        val halfViewportWidth = renderer.viewportWidth / 2f
        val halfViewportHeight = renderer.viewportHeight / 2f

        // Origin at the viewport centre, one unit per pixel, y pointing up.
        Matrix.orthoM(
                projectionMatrix,
                0,
                -halfViewportWidth,
                halfViewportWidth,
                -halfViewportHeight,
                halfViewportHeight,
                -1.0f,
                1.0f)
    }

    private fun alignToTextureSize() {
        // Replaces the unit-square positions with a quad as many units wide and high as the
        // texture has pixels, centred on the origin.
        val l = -(texture.width / 2f) // c1x
        val t = texture.height / 2f // c1y
        val r = texture.width / 2f // c2x
        val b = -(texture.height / 2f) // c2y
        vertexArray.updateBuffer(
                floatArrayOf(
                        l,
                        t,
                        0.0f, // positionTopLeft
                        r,
                        t,
                        0.0f, // positionTopRight
                        l,
                        b,
                        0.0f, // positionBottomLeft
                        r,
                        b,
                        0.0f // positionBottomRight

                        ))
    }

    protected abstract fun onUpdate()
}
