/*
 * Draws the supplied wallpaper bitmap through one shader program at constant full opacity.
 * Subclasses choose the fragment shader and may replace the vertex shader. Setup reads both shader
 * sources from raw resources, registers the image under the wallpaper key, then starts the render
 * loop.
 */
package net.solbeno.bamboolivewallpaperlib.effects

import android.graphics.Bitmap

import net.solbeno.bamboolivewallpaperlib.R
import net.solbeno.bamboolivewallpaperlib.effects.images.WallpaperImage
import net.solbeno.bamboolivewallpaperlib.renderer.BitmapTexture
import net.solbeno.bamboolivewallpaperlib.renderer.ImageShaderProgram
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboolivewallpaperlib.util.TextResourceReader

/** Base abstract class for creating effects that only consists of a single wallpaper image. */
abstract class FragmentEffect(
    id: String,
    renderer: LiveWallpaperRenderer
) : Effect(id, renderer) {

    /**
     * Defaults to the shared image vertex shader, so a subclass only has to override this to
     * change the vertex stage.
     */
    open val vertexShaderId: Int
        get() = R.raw.bamboolivewallpaper_image_vertex_shader

    abstract val fragmentShaderId: Int

    override fun setup(wallpaper: Bitmap) {
        val wallpaperVertexShaderCode = TextResourceReader().readTextFileFromResource(
            renderer.context, vertexShaderId)
        val fragmentShaderCode = TextResourceReader().readTextFileFromResource(
            renderer.context, fragmentShaderId)

        // Add the base wallpaper image, display it at 100%
        addImage(
            WALLPAPER_IMAGE,
            WallpaperImage(
                renderer,
                ImageShaderProgram(wallpaperVertexShaderCode, fragmentShaderCode),
                BitmapTexture(wallpaper),
                { 1.0f }
            )
        )

        // Started only after the image is added, and nothing in this class stops the loop again.
        renderer.startRenderLoop()
    }
}
