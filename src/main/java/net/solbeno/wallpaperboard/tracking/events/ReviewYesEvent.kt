/*
 * Event with no fields; Tracker reports "review_yes" as a UI event with no parameters.
 */
package net.solbeno.wallpaperboard.tracking.events

class ReviewYesEvent {

    val name: String = "review_yes"
}
