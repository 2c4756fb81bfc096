/*
 * Event with no fields; Tracker reports "app_open" as a UI event with no parameters.
 */
package net.solbeno.wallpaperboard.tracking.events

class AppOpenEvent {

    val name: String = "app_open"
}
