/*
 * Carries a layout name, which Tracker reports as the "layoutName" parameter of a UI event.
 */
package net.solbeno.wallpaperboard.tracking.events

class PromoBrowseEvent(val layoutName: String) {

    val name: String = "promo_browse"
}
