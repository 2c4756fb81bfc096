/*
 * Tests HoroscopePredictionLiveData against a local HoroscopeServer, with remote config supplying
 * the service address and credentials and the database supplying the prediction DAO. remoteConfig
 * writes the properties, initializes RemoteConfigLiveData and waits for its value; the prediction
 * LiveData is then built from it and observed. Each test then waits until a prediction is emitted
 * or a failure is logged. Expected texts come from horoscopeText for the sign name, so index 2
 * must come back as aries, 5 as cancer, 0 as aquarius and 7 as virgo.
 */
package net.solbeno.bamboomodellib.horoscope

import android.arch.lifecycle.Observer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import horoscopeservice.HoroscopeServer
import java.io.File
import java.net.ServerSocket
import net.solbeno.bamboomodellib.RemoteConfigLiveData
import net.solbeno.bamboomodellib.awaitCondition
import net.solbeno.wallpaperboard.common.WallpaperboardDatabase
import net.solbeno.wallpaperboard.horoscopeText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HoroscopePredictionLiveDataTest {

    /**
     * Port 0 lets the server take a free port, which is read back as server.port. JUnit creates a
     * new instance, and so a new server, for each test, and stopServer shuts it down.
     */
    private val server = HoroscopeServer(0, "user", "secret").start()
    private val logged = mutableListOf<String>()
    /**
     * The message and the throwable's text are joined with a space, so an empty message leaves a
     * leading space, as the virgo test expects.
     */
    private val log: (Throwable, String) -> Unit = { throwable, message -> logged.add("$message ${throwable.message}") }
    private lateinit var dao: HoroscopePredictionDao

    @Before
    fun openDatabase() {
        // The database must be given the application before the DAO can be taken from it.
        WallpaperboardDatabase.initialize(RuntimeEnvironment.getApplication())
        dao = WallpaperboardDatabase.getInstance().horoscopePredictionDao()
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
    }

    /**
     * The default password matches the server's; any other password makes the service answer
     * without text.
     */
    private fun config(port: Int, password: String = "secret") =
        "horoscopeWebServiceUrl=http://localhost:$port/\n" +
                "horoscopeWebServiceUsername=user\nhoroscopeWebServicePassword=$password\n"

    /** Initializes remote config from the given text and waits until it is fetched and active. */
    private fun remoteConfig(text: String): RemoteConfigLiveData {
        val file = File.createTempFile("remote-config", ".properties")
        file.writeText(text)
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.path)
        RemoteConfigLiveData.initialize(false, log)
        val liveData = RemoteConfigLiveData.getInstance()
        // The LiveData is observed before the wait, so it is active while its value is awaited.
        liveData.observeForever(Observer { })
        awaitCondition { liveData.value != null }
        return liveData
    }

    @Test
    fun asksTheServiceStoresAndEmitsThenFollowsTheNewSign() {
        val liveData = HoroscopePredictionLiveData(remoteConfig(config(server.port)), 2, dao, log)
        liveData.observeForever(Observer { })

        awaitCondition { liveData.value != null }
        assertEquals(2, liveData.value!!.zodiacSignIndex)
        assertEquals(horoscopeText("aries"), liveData.value!!.prediction)

        // Changing the sign makes the LiveData fetch again, so the wait is for the new index
        // rather than for any value.
        liveData.setZodiacSign(5)
        awaitCondition { liveData.value?.zodiacSignIndex == 5 }
        assertEquals(horoscopeText("cancer"), liveData.value!!.prediction)
        // An empty log means neither request failed.
        assertEquals(emptyList<String>(), logged)
    }

    @Test
    fun aSignPickedWhileTheRequestIsPendingGetsItsOwnPrediction() {
        val liveData = HoroscopePredictionLiveData(remoteConfig(config(server.port)), 2, dao, log)
        liveData.observeForever(Observer { })
        // The private flag is read by reflection so the sign can be changed exactly while the
        // first request is in flight.
        val pending = HoroscopePredictionLiveData::class.java.getDeclaredField("isNetworkRequestPending")
                .apply { isAccessible = true }
        awaitCondition { pending.getBoolean(liveData) }

        // A sign whose prediction today reads otherwise than aries'.
        val signs = (0..11).map { HoroscopeInfo.getZodiacInfo(it).name }
        // The chosen sign's text differs from aries', so a late aries answer applied to the new
        // sign would fail the prediction check.
        val sign = signs.indexOfFirst { horoscopeText(it) != horoscopeText("aries") }
        liveData.setZodiacSign(sign)
        awaitCondition { liveData.value != null }
        assertEquals(sign, liveData.value!!.zodiacSignIndex)
        assertEquals(horoscopeText(signs[sign]), liveData.value!!.prediction)
    }

    @Test
    fun failedRequestIsLoggedAndRetriedWhenRemoteConfigEmitsAgain() {
        // Closing the socket at once leaves a port that nothing listens on, so the prediction
        // request cannot connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        remoteConfig(config(closedPort))
        // The next fetch waits on a pipe, as a slow network fetch would, until the test writes it.
        val pipe = File(File.createTempFile("remote-config", ".pipe").apply { delete() }.path)
        ProcessBuilder("mkfifo", pipe.path).start().waitFor()
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, pipe.path)
        // Re-initializing against the pipe leaves the fetch blocked, so the request goes out with
        // the closed-port config and fails.
        RemoteConfigLiveData.initialize(false, log)

        val liveData = HoroscopePredictionLiveData(RemoteConfigLiveData.getInstance(), 0, dao, log)
        liveData.observeForever(Observer { })
        awaitCondition { logged.isNotEmpty() }
        // The log entry ends with the exception's own text. Keeping everything up to the first
        // closing parenthesis leaves only the message, here for sign 0.
        assertEquals("Cannot get horoscope from network (aquarius)", logged.single().substringBefore(")") + ")")

        // Writing to the pipe lets the fetch finish; remote config then emits the running server's
        // address and the LiveData retries.
        pipe.writeText(config(server.port))
        awaitCondition { liveData.value != null }
        assertEquals(horoscopeText("aquarius"), liveData.value!!.prediction)
    }

    @Test
    fun responseWithoutTextIsLogged() {
        val liveData = HoroscopePredictionLiveData(remoteConfig(config(server.port, "wrong")), 7, dao, log)
        liveData.observeForever(Observer { })

        awaitCondition { logged.isNotEmpty() }
        // The message argument is empty here, so the entry is a space followed by the failure's
        // text for sign 7.
        assertEquals(" No horoscope available from network (virgo)", logged.single())
        // The response has no text, so nothing is emitted.
        assertNull(liveData.value)
    }
}
