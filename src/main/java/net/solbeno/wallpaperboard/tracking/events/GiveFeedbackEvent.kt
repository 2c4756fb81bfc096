/*
 * Event with no fields; Tracker reports "give_feedback" as a UI event with an empty Bundle.
 */
package net.solbeno.wallpaperboard.tracking.events

class GiveFeedbackEvent {

    val name: String = "give_feedback"
}
