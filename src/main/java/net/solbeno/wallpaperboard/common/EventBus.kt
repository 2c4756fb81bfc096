/*
 * Holds one process-wide Otto Bus, reached only through INSTANCE because the constructor is
 * private.
 */
package net.solbeno.wallpaperboard.common

import com.squareup.otto.Bus

class EventBus private constructor() {

    val bus = Bus()

    companion object {

        val INSTANCE = EventBus()
    }
}
