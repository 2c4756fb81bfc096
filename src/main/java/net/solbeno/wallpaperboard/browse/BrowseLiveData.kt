/*
 * Emits the "nature" content, but only after a non-null user has been observed.
 */
package net.solbeno.wallpaperboard.browse

import android.arch.lifecycle.MediatorLiveData
import net.solbeno.bamboomodellib.Content
import net.solbeno.bamboomodellib.ContentLiveData

class BrowseLiveData : MediatorLiveData<Content>() {

    private val firebaseUser = FirebaseUserLiveData()

    val content = ContentLiveData("nature")

    init {
        addSource(firebaseUser) {
            if (it != null) {
                // Re-adding with a new observer would throw, so each repeated user emission first
                // drops the old content source.
                removeSource(content)
                addSource(content) { newContent -> value = newContent }
            }
        }
    }
}
