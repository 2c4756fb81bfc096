/*
 * Displays a footer promo item whose height comes from itemSize.y, and both the logo and the
 * banner call the same no-argument click listener.
 */
package net.solbeno.wallpaperboard.browse

import android.graphics.Point
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import net.solbeno.wallpaperboard.R

class BottomPromoViewHolder(itemView: View,
                            private val itemSize: Point,
                            val clickListener: () -> Unit) : RecyclerView.ViewHolder(itemView) {

    init {
        // Only the height is set here; the width is left to the layout.
        itemView.layoutParams.height = itemSize.y
        itemView.findViewById<ImageView>(R.id.logo).setOnClickListener { clickListener() }
        itemView.findViewById<ImageView>(R.id.banner).setOnClickListener { clickListener() }
    }
}
