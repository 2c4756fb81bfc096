/*
 * Holds a GL program handle built from vertex and fragment source; delete frees it and resets the
 * handle to 0.
 */
package net.solbeno.bamboolivewallpaperlib.renderer

import android.opengl.GLES20

abstract class ShaderProgram {
    var program = 0
        private set

    open fun build(vertexShaderCode: String, fragmentShaderCode: String) {
        program = ShaderHelper.buildProgram(vertexShaderCode, fragmentShaderCode)
    }

    fun delete() {
        GLES20.glDeleteProgram(program)
        program = 0
    }

    fun use() {
        GLES20.glUseProgram(program)
    }
}
