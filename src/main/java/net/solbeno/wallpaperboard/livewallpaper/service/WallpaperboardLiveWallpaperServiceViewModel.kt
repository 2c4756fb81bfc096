/*
 * Keeps one live data object per effect id for the running wallpaper. On every request it
 * refreshes the object from saved preferences, so values applied in the preview reach the
 * wallpaper.
 */
package net.solbeno.wallpaperboard.livewallpaper.service

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.content.Context

import net.solbeno.bamboomodellib.horoscope.HoroscopePredictionLiveData
import net.solbeno.wallpaperboard.common.BoardPreferences
import net.solbeno.wallpaperboard.livewallpaper.EffectLiveDataFactory

class WallpaperboardLiveWallpaperServiceViewModel(application: Application) : AndroidViewModel(application) {

    private val effectLiveDatas = mutableMapOf<String, LiveData<Any>>()

    fun getEffectLiveData(effectId: String): LiveData<Any> {
        var liveData = effectLiveDatas[effectId]
        if (liveData == null) {
            liveData = EffectLiveDataFactory().createLiveData(effectId, getApplication<Application>())
            effectLiveDatas[effectId] = liveData
        }
        // Unlike the preview view model, this refresh also runs for cached objects, so each
        // request picks up the latest saved sign.
        updateEffectLiveData(liveData, effectId, getApplication<Application>())
        return liveData
    }

    /**
     * Only "HoroscopeEffect" is handled, by setting the zodiac sign stored through
     * BoardPreferences; any other id leaves the live data unchanged.
     */
    private fun updateEffectLiveData(liveData: LiveData<Any>, effectId: String, context: Context) {
        when (effectId) {
            "HoroscopeEffect" -> (liveData as HoroscopePredictionLiveData).setZodiacSign(BoardPreferences.getHoroscopeEffectZodiacSign(context))
        }
    }
}
