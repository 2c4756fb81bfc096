/*
 * Carries a referrer string, which Tracker sends as the "referrer" parameter through reportEvent.
 */
package net.solbeno.wallpaperboard.tracking.events

class InstallReferrerEvent(val referrer: String) {

    val name: String = "install_referrer"
}
