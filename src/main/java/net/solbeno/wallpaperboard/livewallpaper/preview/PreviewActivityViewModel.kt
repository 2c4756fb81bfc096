/*
 * Gives the preview screen one live data object per effect id, created through
 * EffectLiveDataFactory on first request.
 */
package net.solbeno.wallpaperboard.livewallpaper.preview

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData

import net.solbeno.wallpaperboard.livewallpaper.EffectLiveDataFactory

class PreviewActivityViewModel(application: Application) : AndroidViewModel(application) {

    private val effectLiveDatas = mutableMapOf<String, LiveData<Any>>()

    fun getEffectLiveData(effectId: String): LiveData<Any> {
        // Cached objects are returned as they are, so later calls for the same id share one
        // instance for the view model's lifetime.
        var liveData = effectLiveDatas[effectId]
        if (liveData == null) {
            liveData = EffectLiveDataFactory().createLiveData(effectId, getApplication<Application>())
            effectLiveDatas[effectId] = liveData
        }
        return liveData
    }
}
