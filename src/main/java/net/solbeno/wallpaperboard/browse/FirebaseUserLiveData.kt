/*
 * Supplies the Firebase user whenever observed: the current user if one exists, otherwise the
 * result of an anonymous sign-in, or null when that sign-in fails.
 */
package net.solbeno.wallpaperboard.browse

import android.arch.lifecycle.LiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class FirebaseUserLiveData : LiveData<FirebaseUser>() {

    override fun onActive() {
        super.onActive()
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser
        if (currentUser != null) {
            value = currentUser
        } else {
            // Each activation while no user exists starts another sign-in request.
            auth.signInAnonymously().addOnCompleteListener {
                val user = if (it.isSuccessful) {
                    it.result.user
                } else {
                    null
                }
                value = user
            }
        }
    }
}
