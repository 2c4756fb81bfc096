/*
 * Event with no fields; Tracker reports "set_live_wallpaper_success" as a UI event with no
 * parameters.
 */
package net.solbeno.wallpaperboard.tracking.events

class SetLiveWallpaperSuccessEvent {

    val name: String = "set_live_wallpaper_success"
}
