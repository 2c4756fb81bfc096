/*
 * Event with no fields; Tracker reports "promo_success" as a UI event with no parameters.
 */
package net.solbeno.wallpaperboard.tracking.events

class PromoSuccessEvent {

    val name: String = "promo_success"
}
