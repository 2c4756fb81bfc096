/*
 * Event with no fields; Tracker reports "set_live_wallpaper_failure" as a UI event with no
 * parameters.
 */
package net.solbeno.wallpaperboard.tracking.events

class SetLiveWallpaperFailureEvent {

    val name: String = "set_live_wallpaper_failure"
}
