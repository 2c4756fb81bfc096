/*
 * Event with no fields that Tracker sends through reportEvent, not as a UI action.
 */
package net.solbeno.wallpaperboard.tracking.events

class DoesntHaveSolbenoEvent {

    val name: String = "doesnt_have_solbeno"
}
