/*
 * Holds vertex data in a direct, native-order buffer that GL reads attributes from. updateBuffer
 * rewrites it in place, and setVertexAttribPointer binds one attribute at a float offset, then
 * leaves the position at zero for the next caller.
 */
package net.solbeno.bamboolivewallpaperlib.renderer

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/** Vertex data in a native-order float buffer, handed to GL as an attribute array. */
class VertexArray(vertexData: FloatArray) {
    /**
     * The capacity is fixed here at four bytes per float, so passing a longer array to
     * updateBuffer overflows the buffer.
     */
    private val floatBuffer: FloatBuffer = ByteBuffer.allocateDirect(vertexData.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(vertexData)

    fun updateBuffer(vertexData: FloatArray) {
        floatBuffer.position(0)
        floatBuffer.put(vertexData)
        floatBuffer.position(0)
    }

    fun setVertexAttribPointer(dataOffset: Int, attributeLocation: Int, componentCount: Int, stride: Int) {
        floatBuffer.position(dataOffset)
        GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT, false, stride, floatBuffer)
        GLES20.glEnableVertexAttribArray(attributeLocation)
        floatBuffer.position(0)
    }
}
