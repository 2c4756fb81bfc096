/*
 * Keeps a LiveData of one board in step with the Firebase Realtime Database. The listener is added
 * when the first observer becomes active and removed when none remain, and each snapshot is mapped
 * onto Content.
 */
package net.solbeno.bamboomodellib

import android.arch.lifecycle.LiveData
import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * The board of the given name from the Firebase Realtime Database, read while it has observers.
 */
class ContentLiveData(boardName: String) : LiveData<Content>() {

    private val reference = FirebaseDatabase.getInstance().getReference(boardName)

    private val listener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            // A missing or unmappable node yields an empty Content, so observers still receive a
            // value, which isValid reports as unusable.
            value = snapshot.getValue(Content::class.java) ?: Content()
        }

        override fun onCancelled(error: DatabaseError) {
            Log.w("ContentLiveData", "Cannot read board", error.toException())
        }
    }

    override fun onActive() {
        super.onActive()
        reference.addValueEventListener(listener)
    }

    override fun onInactive() {
        super.onInactive()
        reference.removeEventListener(listener)
    }
}
