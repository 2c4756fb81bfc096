/*
 * A promo banner row set to the grid item height that passes clicks on its logo or banner image to
 * the listener, with the holder itself as the argument; subclasses may override onBind.
 */
package net.solbeno.wallpaperboard.browse

import android.graphics.Point
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import net.solbeno.wallpaperboard.R

open class PromoViewHolder(
        itemView: View,
        private val itemSize: Point,
        val clickListener: (PromoViewHolder) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.layoutParams.height = itemSize.y
        itemView.findViewById<ImageView>(R.id.logo).setOnClickListener {
            clickListener(this)
        }
        itemView.findViewById<ImageView>(R.id.banner).setOnClickListener {
            clickListener(this)
        }
    }

    open fun onBind() {

    }
}
