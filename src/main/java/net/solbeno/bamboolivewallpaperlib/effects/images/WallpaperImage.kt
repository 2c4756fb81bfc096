/*
 * Draws a texture centred in the viewport, scaled so one of its sides matches the viewport. Alpha
 * comes from alphaFunction every frame, and the rectangle is recomputed only when the viewport or
 * texture size changes.
 */
package net.solbeno.bamboolivewallpaperlib.effects.images

import net.solbeno.bamboolivewallpaperlib.renderer.Image
import net.solbeno.bamboolivewallpaperlib.renderer.ImageShaderProgram
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboolivewallpaperlib.renderer.Texture

class WallpaperImage(
        renderer: LiveWallpaperRenderer,
        program: ImageShaderProgram,
        texture: Texture,
        private val alphaFunction: () -> Float) : Image(renderer, program, texture)
{
    override fun onUpdate() {
        alpha = alphaFunction()

        // Position texture to fill as much of screen as possible while maintaining aspect ratio
        if (renderer.isViewportChanged || texture.isSizeChanged) {
            // Landscape or square textures match the viewport height and portrait ones the
            // viewport width. Example: a 1080x1920 viewport with a 2000x1000 texture scales by
            // 1.92 to 3840x1920, giving left -1380, right 2460, top 0 and bottom 1920, so the
            // sides extend past the screen.
            val scaleFactor = if (texture.width >= texture.height) {
                renderer.viewportHeight / texture.height.toFloat()
            } else {
                renderer.viewportWidth / texture.width.toFloat()
            }
            val width = texture.width * scaleFactor
            val height = texture.height * scaleFactor
            val left = renderer.viewportWidth / 2 - width / 2f
            val right = renderer.viewportWidth / 2 + width / 2f
            val top = renderer.viewportHeight / 2 - height / 2f
            val bottom = renderer.viewportHeight / 2 + height / 2f

            setPositionOnScreen(renderer.viewportWidth, renderer.viewportHeight, left, top, right, bottom)
        }
    }
}
