/*
 * Draws a promo list item whose overlay, title, logo and banner are hidden on each bind and
 * animated in once the item becomes visible. onBind resets the views and starts the
 * ViewVisibilityTracker. When the tracker calls back, the four animations start with staggered
 * delays and the tracker stops observing. The sequence therefore plays once per bind, and
 * rebinding a recycled holder replays it.
 */
package net.solbeno.wallpaperboard.browse

import android.graphics.Point
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.solbeno.wallpaperboard.R

class AnimatedPromoViewHolder(itemView: View,
                              itemSize: Point,
                              clickListener: ((PromoViewHolder) -> Unit)) : PromoViewHolder(itemView, itemSize, clickListener) {

    private val visibilityTracker: ViewVisibilityTracker
    private val overlay: View = itemView.findViewById(R.id.overlay)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val logo: ImageView = itemView.findViewById(R.id.logo)
    private val banner: ImageView = itemView.findViewById(R.id.banner)

    init {
        // Timeline in ms: the overlay fades in over 0–500, the title and banner over 400–900, and
        // the logo scales up over 700–1200.
        visibilityTracker = ViewVisibilityTracker(itemView, 100f, { viewVisibilityTracker ->
            overlay.animate()
                    .setDuration(500)
                    .alpha(1f)
                    .start()
            title.animate()
                    .setStartDelay(400)
                    .setDuration(500)
                    .alpha(1f)
                    .start()
            logo.animate()
                    .setStartDelay(700)
                    .setDuration(500)
                    .scaleX(1f)
                    .scaleY(1f)
                    .start()
            banner.animate()
                    .setStartDelay(400)
                    .setDuration(500)
                    .alpha(1f)
                    .start()
            // Stopping after the first trigger keeps scrolling from restarting the animations
            // until the next bind.
            viewVisibilityTracker.stopObservingView()
        })
    }

    override fun onBind() {
        super.onBind()
        // A recycled holder keeps the end state of its last animation. Without this reset, the
        // item would appear fully shown with nothing left to animate.
        overlay.alpha = 0f
        title.alpha = 0f
        logo.scaleX = 0f
        logo.scaleY = 0f
        banner.alpha = 0f
        visibilityTracker.startObservingView()
    }
}
