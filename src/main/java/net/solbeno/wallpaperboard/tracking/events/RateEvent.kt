/*
 * Event with no fields; Tracker reports "rate" as a UI event with no parameters.
 */
package net.solbeno.wallpaperboard.tracking.events

class RateEvent {

    val name: String = "rate"
}
