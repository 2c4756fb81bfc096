/*
 * Event with no fields that Tracker sends through reportEvent, not as a UI action.
 */
package net.solbeno.wallpaperboard.tracking.events

class HasSolbenoEvent {

    val name: String = "has_solbeno"
}
