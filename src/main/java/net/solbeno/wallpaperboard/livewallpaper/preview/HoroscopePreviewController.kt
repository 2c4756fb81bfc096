/*
 * Runs the horoscope effect in the preview screen. Selecting it shows the arrow buttons, and the
 * first time only, a disclaimer dialog before the help toast. Each arrow moves the zodiac sign one
 * step in the shared prediction live data, the renderer's HoroscopeEffect and the adapter's icon.
 * Apply saves the current sign to BoardPreferences. Both the live data and the renderer's effect
 * are cast to the horoscope types without a check.
 */
package net.solbeno.wallpaperboard.livewallpaper.preview

import android.arch.lifecycle.LiveData
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast

import net.solbeno.bamboolivewallpaperlib.effects.Effect
import net.solbeno.bamboolivewallpaperlib.effects.horoscope.HoroscopeEffect
import net.solbeno.bamboolivewallpaperlib.effects.horoscope.HoroscopeIcons
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboomodellib.horoscope.HoroscopePredictionLiveData
import net.solbeno.bamboouilib.dialog.HoroscopeDisclaimerDialog
import net.solbeno.wallpaperboard.R
import net.solbeno.wallpaperboard.common.BoardPreferences

class HoroscopePreviewController(activity: AppCompatActivity,
                                 effectPreviewAdapter: EffectPreviewAdapter,
                                 effectLiveData: LiveData<Any>,
                                 renderer: LiveWallpaperRenderer) :
        EffectPreviewController(activity, effectPreviewAdapter, effectLiveData, renderer) {

    override fun onEffectSelected(effect: Effect, previewHelpToast: Toast) {
        // The base implementation is not called; the arrows are shown here because they drive
        // changeZodiacSign.
        activity.findViewById<ImageButton>(R.id.rightArrow).visibility = View.VISIBLE
        activity.findViewById<ImageButton>(R.id.leftArrow).visibility = View.VISIBLE
        if (BoardPreferences.shouldShowHoroscopeDisclaimer(activity)) {
            val fragmentManager = activity.supportFragmentManager
            val dialogFragment = HoroscopeDisclaimerDialog.newInstance(
                    ContextCompat.getColor(activity, net.solbeno.wallpaperboard.nature.R.color.colorAccent))
            dialogFragment.show(fragmentManager, HoroscopeDisclaimerDialog::class.java.name)
            // The help toast is held back until the disclaimer is dismissed, so it follows the
            // dialog instead of showing with it.
            dialogFragment.dismissedListener = {
                showPreviewHelpToast(effect, previewHelpToast)
            }
            // The flag is cleared as soon as the dialog is shown, not when it is dismissed, so the
            // disclaimer is offered only once.
            BoardPreferences.setShowHoroscopeDisclaimer(activity, false)
        } else {
            showPreviewHelpToast(effect, previewHelpToast)
        }
    }

    override fun onLeftArrowClick() {
        changeZodiacSign(-1)
    }

    override fun onRightArrowClick() {
        changeZodiacSign(+1)
    }

    override fun onApplyClicked() {
        // The service view model reads this saved index back and pushes it into the running
        // wallpaper's prediction live data.
        val effect = renderer.effect as HoroscopeEffect
        BoardPreferences.setHoroscopeEffectZodiacSign(renderer.context, effect.zodiacSignIndex)
    }

    private fun changeZodiacSign(direction: Int) {
        val horoscopePredictionLiveData = effectLiveData as HoroscopePredictionLiveData
        val effect = renderer.effect as HoroscopeEffect
        // For example, index 11 with +1 gives 12, which becomes 0, and index 0 with -1 gives -1,
        // which becomes 11.
        var zodiacSign = effect.zodiacSignIndex + direction
        // Wrap around the twelve zodiac signs (indices 0..11)
        if (zodiacSign > 11) {
            zodiacSign = 0
        }
        if (zodiacSign < 0) {
            zodiacSign = 11
        }
        horoscopePredictionLiveData.setZodiacSign(zodiacSign)
        effect.zodiacSignIndex = zodiacSign
        effect.updateTextures()
        renderer.requestRender()
        activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // The adapter entry is found by the id "HoroscopeEffect" and given the icon for the new
        // sign, so the list matches the preview.
        val effectPosition = effectPreviewAdapter.getItemPosition("HoroscopeEffect")
        val effectItem = effectPreviewAdapter.getItem(effectPosition)
        effectItem.icon = HoroscopeIcons.getIconResource(zodiacSign)
        effectPreviewAdapter.notifyItemChanged(effectPosition)
    }
}
