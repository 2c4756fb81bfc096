/*
 * Carries id and title, which Tracker reports as the string parameters of a UI event.
 */
package net.solbeno.wallpaperboard.tracking.events

class SetStaticWallpaperEvent(val id: String,
                              val title: String) {

    val name: String = "set_static_wallpaper"
}
