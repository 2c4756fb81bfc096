/*
 * Carries which bottom-promo target was chosen; Tracker turns the type into an action string.
 */
package net.solbeno.wallpaperboard.tracking.events

class BottomPromoBrowseEvent(
        val type: Type
) {
    enum class Type {
        OPEN_SOLBENO_APP,
        OPEN_SOLBENO_PLAYSTORE
    }

    val name: String = "bottom_promo_browse"
}
