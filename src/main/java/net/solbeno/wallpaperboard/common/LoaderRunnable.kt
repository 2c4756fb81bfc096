/*
 * Loads an image URL into an ImageView with Glide and retries on failure. load() posts this
 * runnable to a Handler, and run() starts a Glide request with a thumbnail at thumbQuality. The
 * listener records success, or on failure it bumps retryCount and calls load() again. Retries
 * therefore loop through the same handler until the image loads or the limit is passed, and then
 * onError runs.
 */
package net.solbeno.wallpaperboard.common

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Handles running and retrying to load wallpaper
 */
class LoaderRunnable(
    private val imageView: ImageView,
    private val url: String,
    private val thumbQuality: Float,
    private val onError: () -> Unit
) : Runnable {

    private val handler = Handler()
    private var isLoaded = false
    private var retryCount = 0

    override fun run() {
        val builder = Glide.with(imageView)
            .load(url)

        builder.thumbnail(thumbQuality)

        builder.listener(object : RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                isLoaded = true
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                isLoaded = false
                retryCount++
                load()
                // Returning true tells Glide the failure was handled, so Glide does not apply its
                // own error drawable to the view.
                return true
            }
        })

        builder.into(imageView)
    }

    fun load() {
        when {
            // With MAX_RETRY_COUNT 3, a retryCount of 0 through 3 reposts. A first load() plus
            // three failures gives four attempts, and the fourth failure raises the count to 4 and
            // falls through to the error branch.
            !isLoaded && retryCount <= MAX_RETRY_COUNT -> handler.post(this)
            else -> {
                handler.removeCallbacks(this)
                imageView.setBackgroundColor(Color.TRANSPARENT)
                onError()
            }
        }
    }

    companion object {
        private const val MAX_RETRY_COUNT = 3
    }
}
