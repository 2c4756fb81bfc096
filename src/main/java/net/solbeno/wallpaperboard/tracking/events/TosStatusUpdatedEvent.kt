/*
 * Empty marker event; posting it makes Tracker read TOS acceptance again to set Appsee's opt-out.
 */
package net.solbeno.wallpaperboard.tracking.events

class TosStatusUpdatedEvent {

}
