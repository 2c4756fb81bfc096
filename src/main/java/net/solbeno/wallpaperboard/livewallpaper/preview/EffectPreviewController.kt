/*
 * Base controller for the preview screen that reacts to effect selection and arrow and apply
 * clicks. The base version hides both arrow buttons and shows the effect's help text in a Toast
 * the caller supplies. The other hooks do nothing here and are open for per-effect subclasses.
 */
package net.solbeno.wallpaperboard.livewallpaper.preview

import android.arch.lifecycle.LiveData
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import net.solbeno.bamboolivewallpaperlib.effects.Effect
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.wallpaperboard.R

/**
 * Handles the different live data and render flows for the different types of effects
 */
open class EffectPreviewController(val activity: AppCompatActivity,
                                   val effectPreviewAdapter: EffectPreviewAdapter,
                                   val effectLiveData: LiveData<Any>,
                                   val renderer: LiveWallpaperRenderer)

{
    
    /**
     * Subclasses that need the arrows must show them again after calling this.
     */
    open fun onEffectSelected(effect: Effect, previewHelpToast: Toast) {
        activity.findViewById<ImageButton>(R.id.rightArrow).visibility = View.INVISIBLE
        activity.findViewById<ImageButton>(R.id.leftArrow).visibility = View.INVISIBLE
        showPreviewHelpToast(effect, previewHelpToast)
    }

    /**
     * Empty default hook.
     */
    open fun onLeftArrowClick() {
    }

    /**
     * Empty default hook.
     */
    open fun onRightArrowClick() {
    }

    /**
     * Empty default hook.
     */
    open fun onApplyClicked() {

    }

    protected fun showPreviewHelpToast(effect: Effect, previewHelpToast: Toast) {
        // Nothing is shown or cancelled once the activity is finishing.
        if (!activity.isFinishing) {
            val text = effect.getPreviewHelpText(activity)
            // An empty help text cancels the shared Toast, so the hint from the previous effect
            // does not stay on screen.
            if (text.isNotEmpty()) {
                previewHelpToast.setGravity(Gravity.CENTER, 0, 0)
                previewHelpToast.duration = Toast.LENGTH_SHORT
                previewHelpToast.setText(text)
                previewHelpToast.show()
            } else {
                previewHelpToast.cancel()
            }
        }
    }
}
