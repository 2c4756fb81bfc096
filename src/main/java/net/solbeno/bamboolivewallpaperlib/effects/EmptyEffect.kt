package net.solbeno.bamboolivewallpaperlib.effects

import android.graphics.Bitmap

import net.solbeno.bamboolivewallpaperlib.R
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer

class EmptyEffect(renderer: LiveWallpaperRenderer) : FragmentEffect(ID, renderer) {

    companion object {
        const val ID = "EmptyEffect"
    }

    override val fragmentShaderId get() = R.raw.bamboolivewallpaper_image_fragment_shader_nothing

    override fun setup(wallpaper: Bitmap) {
        super.setup(wallpaper)

        // Nothing animates here, so stop the continuous render loop and render a single frame.
        renderer.stopRenderLoop()
        // Requested after the loop stops, so exactly one frame is drawn for the static result.
        renderer.requestRender()
    }
}
