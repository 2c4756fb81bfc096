/*
 * Holds one BrowseLiveData so its sources survive configuration changes.
 */
package net.solbeno.wallpaperboard.browse

import android.arch.lifecycle.ViewModel

class BrowseViewModel : ViewModel() {

    val liveData = BrowseLiveData()
}
