/*
 * A footer row spanning the full device width at a fixed 60 dp height with zeroed margins, showing
 * a fixed version string.
 */
package net.solbeno.wallpaperboard.browse

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import net.solbeno.bamboouilib.util.ScreenUtil
import net.solbeno.wallpaperboard.R

class VersionViewHolder(
        itemView: View,
        screenUtil: ScreenUtil
): RecyclerView.ViewHolder(itemView) {

    init {

        val itemSize = screenUtil.dpToPx(60f)
        // The cast requires the row to sit in a RecyclerView laid out by GridLayoutManager; other
        // layout params would throw ClassCastException.
        val lp = itemView.layoutParams as GridLayoutManager.LayoutParams
        lp.setMargins(0, 0, 0, 0)
        lp.height = itemSize.toInt()
        lp.width = screenUtil.getDeviceWidthPixels()

        itemView.findViewById<TextView>(R.id.version).apply {
            text = "1.5-171.1671"
        }
    }
}
