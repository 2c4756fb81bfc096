/*
 * Turns two GLSL source strings into a linked program name. buildProgram compiles the vertex and
 * fragment stages through compileShader, attaches both to a new program, links it, and then frees
 * the shader names. Each step checks GL's status flag right after it runs. On zero it reads the
 * info log, deletes the failed object and throws, so a returned name always refers to a linked
 * program. Every call needs a current GL context on the calling thread.
 */
package net.solbeno.bamboolivewallpaperlib.renderer

import android.opengl.GLES20

/** Compiles and links GLSL ES 2.0 programs; a compile or link error throws with GL's log. */
object ShaderHelper {

    fun buildProgram(vertexShaderCode: String, fragmentShaderCode: String): Int {
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode)
        val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode)
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        // The program keeps the shaders it needs; these names are no longer used.
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)
        // GL writes the status into the array's first element.
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            throw RuntimeException("Linking program failed: $log")
        }
        return program
    }

    private fun compileShader(type: Int, shaderCode: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, shaderCode)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw RuntimeException("Compiling shader failed: $log")
        }
        return shader
    }
}
