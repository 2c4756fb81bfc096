/*
 * Configures a GLSurfaceView for OpenGL ES 2 and attaches the renderer.
 */
package net.solbeno.wallpaperboard.livewallpaper

import android.opengl.GLSurfaceView
import android.os.Build
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer

class LiveWallpaperInitHelper {

    fun initGlSurfaceView(glSurfaceView: GLSurfaceView, renderer: LiveWallpaperRenderer) {
        // Must precede setRenderer, which GLSurfaceView requires.
        glSurfaceView.setEGLContextClientVersion(2)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Keeping the EGL context avoids reloading GL resources after pause.
            glSurfaceView.preserveEGLContextOnPause = true
        }
        glSurfaceView.setRenderer(renderer)
    }

}
