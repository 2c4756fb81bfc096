/*
 * Holds one process-wide LiveData that emits the Firebase Remote Config once a fetch succeeds.
 * initialize must run before getInstance, which otherwise throws IllegalStateException; each
 * initialize call replaces the instance and starts a new fetch. Construction sets developer mode
 * from the debug flag and fetches with a cache expiration of zero; on success the fetched values
 * are activated and set as the value, on failure the supplied logger gets an exception. The
 * getters read keys from the config directly and do not wait for the fetch.
 */
package net.solbeno.bamboomodellib

import android.arch.lifecycle.LiveData

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

public class RemoteConfigLiveData(
        isDebugBuild: Boolean,
        private val logException: (Throwable, String) -> Unit)
    : LiveData<FirebaseRemoteConfig>() {

    companion object {
        private lateinit var instance: RemoteConfigLiveData

        public fun initialize(isDebug: Boolean, logException: (Throwable, String) -> Unit) {
            instance = RemoteConfigLiveData(isDebug, logException)
        }

        public fun getInstance(): RemoteConfigLiveData {
            if (!::instance.isInitialized) {
                throw IllegalStateException()
            }
            return instance
        }
    }

    private val firebaseRemoteConfig: FirebaseRemoteConfig

    init {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(isDebugBuild)
                .build()
        firebaseRemoteConfig.setConfigSettings(configSettings)

        firebaseRemoteConfig.fetch(0).addOnCompleteListener { task ->
            if (task.isSuccessful()) {
                firebaseRemoteConfig.activateFetched()
                // Activated first so that observers reading the config see the fetched values.
                setValue(firebaseRemoteConfig)
            } else {
                val throwable = RuntimeException("Cannot fetch remote config")
                logException(throwable, "")
            }
        }
    }

    public fun getHoroscopeWebServiceUrl(): String {
        return firebaseRemoteConfig.getString("horoscopeWebServiceUrl")
    }

    public fun getHoroscopeWebServiceUsername(): String {
        return firebaseRemoteConfig.getString("horoscopeWebServiceUsername")
    }

    public fun getHoroscopeWebServicePassword(): String {
        return firebaseRemoteConfig.getString("horoscopeWebServicePassword")
    }
}
