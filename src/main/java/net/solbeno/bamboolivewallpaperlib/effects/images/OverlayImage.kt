/*
 * Draws a texture stretched over the whole viewport, updating its alpha from alphaFunction every
 * frame.
 */
package net.solbeno.bamboolivewallpaperlib.effects.images

import net.solbeno.bamboolivewallpaperlib.renderer.Image
import net.solbeno.bamboolivewallpaperlib.renderer.ImageShaderProgram
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboolivewallpaperlib.renderer.Texture

class OverlayImage(
        renderer: LiveWallpaperRenderer,
        program: ImageShaderProgram,
        texture: Texture,
        private val alphaFunction: () -> Float) : Image(renderer, program, texture)
{
    override fun onUpdate() {
        alpha = alphaFunction()

        // Fill entire viewport when viewport changes
        if (renderer.isViewportChanged || texture.isSizeChanged) {
            // The rectangle spans 0,0 to the viewport size, so the texture's own aspect ratio is
            // ignored; it is reset only when the viewport or texture size changes.
            setPositionOnScreen(renderer.viewportWidth, renderer.viewportHeight, 0f, 0f, renderer.viewportWidth.toFloat(), renderer.viewportHeight.toFloat())
        }
    }
}
