/*
 * Draws a texture centred in the viewport, reading alpha and scale from the supplied functions on
 * every update. The screen rectangle is rebuilt only when the viewport, the texture size or the
 * scale changes.
 */
package net.solbeno.bamboolivewallpaperlib.effects.images

import net.solbeno.bamboolivewallpaperlib.renderer.Image
import net.solbeno.bamboolivewallpaperlib.renderer.ImageShaderProgram
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboolivewallpaperlib.renderer.Texture

class CenteredImage(
    renderer: LiveWallpaperRenderer,
    program: ImageShaderProgram,
    texture: Texture,
    private val alphaFunction: () -> Float,
    private val scaleFunction: () -> Float
) : Image(renderer, program, texture) {

    /**
     * Starts at -1 so the first update lays out the image unless scaleFunction returns exactly -1.
     */
    private var currentScaleFactor = -1.0f

    override fun onUpdate() {
        alpha = alphaFunction()

        // Select scale factor
        val scaleFactor = scaleFunction()

        // Check if we need to update position
        if (renderer.isViewportChanged || texture.isSizeChanged || scaleFactor != currentScaleFactor) {
            // Calculate position on screen
            val left: Float
            val right: Float
            val top: Float
            val bottom: Float
            val imageWidth = texture.width * scaleFactor
            val imageHeight = texture.height * scaleFactor
            // Example: a 1080x1920 viewport and an 800x600 texture at scale 0.5 give a 400x300
            // image with left 340, right 740, top 810 and bottom 1110.
            left = renderer.viewportWidth / 2f - imageWidth / 2f
            right = left + imageWidth
            top = renderer.viewportHeight / 2f - imageHeight / 2f
            bottom = top + imageHeight
            setPositionOnScreen(renderer.viewportWidth, renderer.viewportHeight, left, top, right, bottom)
        }

        currentScaleFactor = scaleFactor
    }
}
