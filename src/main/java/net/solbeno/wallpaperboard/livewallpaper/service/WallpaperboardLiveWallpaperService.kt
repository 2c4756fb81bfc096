/*
 * Live wallpaper service that builds effects through EffectFactory. It gets their live data from a
 * view model that it creates once in onCreate, so one cache serves the whole service.
 */
package net.solbeno.wallpaperboard.livewallpaper.service

import android.arch.lifecycle.LiveData
import android.content.Context

import net.solbeno.bamboolivewallpaperlib.effects.Effect
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboolivewallpaperlib.service.LiveWallpaperService
import net.solbeno.wallpaperboard.livewallpaper.EffectFactory

class WallpaperboardLiveWallpaperService : LiveWallpaperService() {

    private lateinit var viewModel: WallpaperboardLiveWallpaperServiceViewModel

    override fun onCreate() {
        super.onCreate()
        // The view model must exist before createEffectLiveData runs, because the lateinit field
        // would otherwise throw.
        viewModel = WallpaperboardLiveWallpaperServiceViewModel(application)
    }

    override fun createEffect(effectId: String, renderer: LiveWallpaperRenderer, context: Context, isPreviewMode: Boolean): Effect {
        // ensureStartedState runs before each effect or live data is created.
        ensureStartedState()

        return EffectFactory().createEffect(effectId, renderer, context, isPreviewMode)
    }

    override fun createEffectLiveData(effectId: String, context: Context): LiveData<Any> {
        ensureStartedState()

        return viewModel.getEffectLiveData(effectId)
    }
}
