/*
 * Carries id, title and effectId, which Tracker reports as three string parameters of one UI
 * event.
 */
package net.solbeno.wallpaperboard.tracking.events

class SetLiveWallpaperEvent(val id: String,
                            val title: String,
                            val effectId: String) {

    val name: String = "set_live_wallpaper"
}
