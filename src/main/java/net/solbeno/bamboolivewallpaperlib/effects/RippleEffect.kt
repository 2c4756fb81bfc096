package net.solbeno.bamboolivewallpaperlib.effects

import android.content.Context

import net.solbeno.bamboolivewallpaperlib.R
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer

/**
 * This effect draws the wallpaper image with a ripple effect the
 * whole time the wallpaper image is displayed.
 */
class RippleEffect(
    renderer: LiveWallpaperRenderer
) : FragmentEffect(ID, renderer) {

    override fun getPreviewHelpText(context: Context): String {
        return context.getString(R.string.bambooLiveWallpaperRippleEffectPreviewHelpText)
    }

    /**
     * Only the fragment shader is overridden; the vertex shader and continuous render loop come
     * from FragmentEffect.
     */
    override val fragmentShaderId: Int
        get() = R.raw.bamboolivewallpaper_image_fragment_shader_ripple

    companion object {
        /** Global ID for the effect */
        const val ID = "RippleEffect"
    }
}
