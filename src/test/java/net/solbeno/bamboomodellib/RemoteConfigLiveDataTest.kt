/*
 * Drives the RemoteConfigLiveData singleton through initialize, getInstance and an observer, with
 * FirebaseRemoteConfig reading properties from the file named by its FILE_PROPERTY. A readable
 * file is fetched, emitted and exposed through the typed getters. An unreadable one is reported
 * through the log function and nothing is emitted. Calling getInstance before any initialize
 * throws.
 */
package net.solbeno.bamboomodellib

import android.arch.lifecycle.Observer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigLiveDataTest {

    /**
     * Clears the file property so the next test does not read this test's file.
     */
    @After
    fun useSampleConfig() {
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
    }

    @Test
    fun fetchesAndEmitsTheConfig() {
        val file = File.createTempFile("remote-config", ".properties")
        file.writeText("horoscopeWebServiceUrl=http://localhost:1234/\nhoroscopeWebServiceUsername=user\n")
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.path)

        // The log function rethrows, so any logged failure becomes an exception instead of passing
        // silently.
        RemoteConfigLiveData.initialize(false) { throwable, _ -> throw throwable }
        val liveData = RemoteConfigLiveData.getInstance()
        val emitted = mutableListOf<FirebaseRemoteConfig>()
        liveData.observeForever(Observer { emitted.add(it!!) })
        awaitCondition { emitted.isNotEmpty() }

        assertEquals("http://localhost:1234/", liveData.getHoroscopeWebServiceUrl())
        assertEquals("user", liveData.getHoroscopeWebServiceUsername())
    }

    @Test
    fun failedFetchIsLoggedAndEmitsNothing() {
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, "/nonexistent/remote-config.properties")
        val logged = mutableListOf<Throwable>()

        RemoteConfigLiveData.initialize(false) { throwable, _ -> logged.add(throwable) }
        val emitted = mutableListOf<FirebaseRemoteConfig>()
        RemoteConfigLiveData.getInstance().observeForever(Observer { emitted.add(it!!) })
        // The wait is on the log rather than on emissions, because a failed fetch emits nothing.
        awaitCondition { logged.isNotEmpty() }

        assertEquals("Cannot fetch remote config", logged.single().message)
        assertTrue(emitted.isEmpty())
    }
}

/** Outside Robolectric, so no other test has initialized it in this class loader. */
class RemoteConfigLiveDataBeforeInitializeTest {
    /**
     * getInstance must come after initialize; calling it first throws IllegalStateException.
     */
    @Test(expected = IllegalStateException::class)
    fun getInstanceBeforeInitializeThrows() {
        RemoteConfigLiveData.getInstance()
    }
}
