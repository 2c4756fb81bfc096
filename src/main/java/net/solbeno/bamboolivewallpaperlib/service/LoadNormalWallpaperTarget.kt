/*
 * Glide target that stores each loaded bitmap on the given engine, then runs the callback to
 * report that loading finished.
 */
package net.solbeno.bamboolivewallpaperlib.service

import android.graphics.Bitmap

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

internal class LoadNormalWallpaperTarget(
        private val engine: LiveWallpaperService.GLEngine,
        private val onLoadedCallback: () -> Unit
) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // Assigned first so that code run by the callback reads this bitmap.
        engine.wallpaperBitmap = resource
        onLoadedCallback()
    }
}
