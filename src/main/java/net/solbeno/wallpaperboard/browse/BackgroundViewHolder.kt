/*
 * Shows one background image in a fixed-size grid cell, loading from a bundled resource when one
 * is given and otherwise from the URL. An error icon is revealed if loading fails, and a tap on
 * the image is forwarded with this holder.
 */
package net.solbeno.wallpaperboard.browse

import android.graphics.Point
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import net.solbeno.wallpaperboard.R
import net.solbeno.wallpaperboard.common.LoaderRunnable

class BackgroundViewHolder(itemView: View,
                           private val itemSize: Point,
                           val clickListener: ((BackgroundViewHolder) -> Unit)) : RecyclerView.ViewHolder(itemView) {

    init {
        // The size is applied once at creation, so every bind of this holder keeps the same
        // dimensions.
        itemView.layoutParams.width = itemSize.x
        itemView.layoutParams.height = itemSize.y

        itemView.findViewById<ImageView>(R.id.image).setOnClickListener { _ ->
            if (adapterPosition != RecyclerView.NO_POSITION) {
                clickListener(this)
            }
        }
    }

    fun onBind(url: String, bundledResource: String?) {
        val image = itemView.findViewById<ImageView>(R.id.image)
        // A bundled resource wins only when it is non-blank; null or whitespace falls back to the
        // URL.
        val image2load = if (!bundledResource.isNullOrBlank()) bundledResource else url

        val loader = LoaderRunnable(image,
                image2load,
                thumbQuality = 0.2f) {
            itemView.findViewById<ImageView>(R.id.error).visibility = View.VISIBLE
        }

        // Hiding the icon first clears a previous item's error on a recycled holder, and only the
        // loader's failure callback shows it again.
        itemView.findViewById<ImageView>(R.id.error).visibility = View.GONE
        loader.run()
    }
}
