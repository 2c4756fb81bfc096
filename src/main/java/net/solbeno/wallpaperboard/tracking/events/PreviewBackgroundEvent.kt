/*
 * Carries a background id, which Tracker reports as the "id" parameter of a UI event.
 */
package net.solbeno.wallpaperboard.tracking.events

class PreviewBackgroundEvent(val id: String) {

    val name: String = "preview_background"
}
