/*
 * Extends the default effect selection so that the renderer's VideoFadeEffect starts showing its
 * image once the preview has been set up.
 */
package net.solbeno.wallpaperboard.livewallpaper.preview

import android.arch.lifecycle.LiveData
import android.opengl.GLSurfaceView
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import net.solbeno.bamboolivewallpaperlib.effects.Effect
import net.solbeno.bamboolivewallpaperlib.effects.VideoFadeEffect
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.wallpaperboard.R

class VideoFadeEffectPreviewController(activity: AppCompatActivity,
                                       effectPreviewAdapter: EffectPreviewAdapter,
                                       effectLiveData: LiveData<Any>,
                                       renderer: LiveWallpaperRenderer) :
        EffectPreviewController(activity, effectPreviewAdapter, effectLiveData, renderer) {
    override fun onEffectSelected(effect: Effect, previewHelpToast: Toast) {
        super.onEffectSelected(effect, previewHelpToast)
        // queueEvent runs the block on the GLSurfaceView's render thread, so the effect is touched
        // on the same thread that draws it. The inner effect is re-read from the renderer and
        // cast, which shadows the parameter.
        activity.findViewById<GLSurfaceView>(R.id.glSurfaceView).queueEvent({
            val effect = renderer.effect as VideoFadeEffect
            effect.startShowingImage()
        })
    }
}
