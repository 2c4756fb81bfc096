/*
 * Supplies the LiveData an effect observes; only the horoscope effect gets a real data source,
 * built from remote config, the saved zodiac sign and the database DAO.
 */
package net.solbeno.wallpaperboard.livewallpaper

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import net.solbeno.bamboomodellib.RemoteConfigLiveData
import net.solbeno.bamboomodellib.horoscope.HoroscopePredictionLiveData
import net.solbeno.wallpaperboard.common.BoardPreferences
import net.solbeno.wallpaperboard.common.WallpaperboardDatabase
import net.solbeno.wallpaperboard.tracking.Tracker

class EffectLiveDataFactory {

    /**
     * The cast is unchecked because the when branches have different LiveData element types.
     */
    @Suppress("UNCHECKED_CAST")
    fun createLiveData(effectId: String, context: Context): LiveData<Any> {
        // Any other id gets an empty MutableLiveData that never holds a value.
        return when(effectId) {
            "HoroscopeEffect" ->
                HoroscopePredictionLiveData(
                    RemoteConfigLiveData.getInstance(),
                    BoardPreferences.getHoroscopeEffectZodiacSign(context),
                    WallpaperboardDatabase.getInstance().horoscopePredictionDao(),
                    Tracker::logException
                ) as LiveData<Any>
            else -> MutableLiveData<Any>()
        }
    }

}
